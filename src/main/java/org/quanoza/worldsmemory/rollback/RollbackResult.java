package org.quanoza.worldsmemory.rollback;

/**
 * Résultat d'un rollback : réussi, dégradé (des chunks sans rien à restaurer) et son résumé.
 */
public record RollbackResult(boolean success, boolean degraded, String summary) {

    static RollbackResult of(int restored, int missing, int mobs) {
        String summary = restored == 0
            ? "aucun snapshot à restaurer (" + missing + " chunk(s))"
            : restored + "/" + (restored + missing) + " chunk(s) restaurés"
                + (missing > 0 ? ", " + missing + " sans snapshot" : "")
                + (mobs > 0 ? ", " + mobs + " mob(s) restaurés" : "");
        return new RollbackResult(restored > 0 && missing == 0, restored > 0 && missing > 0, summary);
    }
}
