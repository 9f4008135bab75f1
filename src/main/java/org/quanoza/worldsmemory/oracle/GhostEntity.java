/*
 * Shows a fake player to a single viewer purely by sending packets to that viewer. spawn must run
 * first: it sends a player-list entry that carries the real profile's texture properties under a
 * random UUID, then the spawn, head-yaw and teleport packets, and records the pose. Until then
 * moveTo, swing, equip and destroy do nothing. moveTo sends relative move or rotate packets based
 * on the recorded pose, plus an absolute teleport every CORRECTION_INTERVAL calls. destroy removes
 * the entity and the list entry, after which spawn can run again.
 */
package org.quanoza.worldsmemory.oracle;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.datafixers.util.Pair;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2613;
import net.minecraft.class_2616;
import net.minecraft.class_2684;
import net.minecraft.class_2703;
import net.minecraft.class_2716;
import net.minecraft.class_2726;
import net.minecraft.class_2744;
import net.minecraft.class_2777;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_7828;

import org.quanoza.worldsmemory.Worldsmemory;

/**
 * Fantôme visuel d'un joueur dans The Oracle.
 *
 * FONCTIONNALITÉS :
 * - Skin : PlayerListS2CPacket(ADD_PLAYER) envoie les vraies propriétés
 *   de skin du joueur.
 * - Correction téléport : toutes les 20 ticks pour le jitter d'interpolation.
 */
public final class GhostEntity {

    /**
     * Shared by all ghosts. getAndIncrement gives each new ghost the next id, starting at
     * 1,000,000, so ghosts created in this process get distinct entity ids.
     */
    private static final AtomicInteger ID_COUNTER = new AtomicInteger(1_000_000);

    // Constructeur (PacketByteBuf) de PlayerListS2CPacket — résolu une seule fois par réflexion
    private static volatile Constructor<?>  playerListCtor       = null;
    /**
     * Set to true before the search runs, so a failed lookup is cached as a null constructor and
     * not retried. Both fields are static and shared by every ghost.
     */
    private static volatile boolean          playerListCtorSearched = false;

    /**
     * Fixed for the ghost's lifetime and reused if it is spawned again after destroy.
     */
    private final int        entityId;
    /**
     * Random rather than the real player's id. The list entry, the spawn packet and the removal
     * packet all use this same value.
     */
    private final UUID       ghostUuid;
    private final String     displayName;
    /**
     * Only its "textures" properties are read, and they are copied into the list entry.
     */
    private final GameProfile realProfile;

    /**
     * Counts moveTo calls, not server ticks. The 20th call after spawn, or after the last
     * correction, sends an absolute teleport instead of a relative move.
     */
    private static final int CORRECTION_INTERVAL = 20;

    /**
     * Pose last sent to the viewer. Relative packets carry deltas from these values, so they must
     * track what the viewer received.
     */
    private double lastX, lastY, lastZ;
    private float  lastYaw, lastPitch, lastHeadYaw;
    /**
     * False until spawn and again after destroy. While it is false, moveTo, swing, equip and
     * destroy return at once.
     */
    private boolean spawned;
    private int ticksSinceCorrection = 0;

    /**
     * Sends nothing; the ghost only becomes visible once spawn is called with a viewer.
     */
    public GhostEntity(GameProfile realProfile, String displayName) {
        this.spawned     = false;
        this.entityId    = ID_COUNTER.getAndIncrement();
        this.ghostUuid   = UUID.randomUUID();
        this.displayName = displayName;
        this.realProfile = realProfile;
        Worldsmemory.LOGGER.debug("[WM] [GHOST] Créé entityId={} ghostUuid={} name={}",
                entityId, ghostUuid, displayName);
    }

    public int getEntityId() { return entityId; }

    // ─── spawn ────────────────────────────────────────────────────────────────

    public void spawn(class_3222 viewer, double x, double y, double z,
                      float yaw, float pitch, float headYaw) {
        // spawn does not check spawned, so calling it twice resends every packet with the same
        // entity id.
        Worldsmemory.LOGGER.info("[WM] [GHOST] Spawn entityId={} name={} pos=({},{},{})",
                entityId, displayName, (int)x, (int)y, (int)z);

        // 1. PlayerListS2CPacket(ADD_PLAYER) — enregistre le profil + skin
        sendPlayerListAdd(viewer);

        // 2. PlayerSpawnS2CPacket — spawne l'entité fantôme
        var spawnBuf = new class_2540(Unpooled.buffer());
        // Payload order: entity id, ghost UUID, x, y, z, then yaw and pitch packed into one byte
        // each.
        spawnBuf.method_10804(entityId);
        spawnBuf.method_10797(ghostUuid);
        spawnBuf.writeDouble(x);
        spawnBuf.writeDouble(y);
        spawnBuf.writeDouble(z);
        spawnBuf.writeByte(packAngle(yaw));
        spawnBuf.writeByte(packAngle(pitch));
        // Only this viewer receives the packet, as with every packet in this class.
        viewer.field_13987.method_14364(new class_2613(spawnBuf));
        spawnBuf.release();
        Worldsmemory.LOGGER.debug("[WM] [GHOST] PlayerSpawnS2CPacket envoyé entityId={}", entityId);

        // 3. Tête + téléport explicite
        sendHeadYaw(viewer, headYaw);
        // Sent right after the spawn with the same pose, so the viewer gets the absolute position
        // a second time.
        sendTeleport(viewer, x, y, z, yaw, pitch);

        // The recorded pose is what moveTo measures deltas from. Resetting the counter places the
        // first correction 20 moveTo calls after spawn.
        lastX = x; lastY = y; lastZ = z;
        lastYaw = yaw; lastPitch = pitch; lastHeadYaw = headYaw;
        ticksSinceCorrection = 0;
        spawned = true;
    }

    // ─── moveTo ───────────────────────────────────────────────────────────────

    public void moveTo(class_3222 viewer, double x, double y, double z,
                       float yaw, float pitch, float headYaw) {
        if (!spawned) return;

        // Example: after spawn the counter is 0. Calls 1 to 19 take the relative branch, call 20
        // reaches 20 and teleports, and then the counter restarts at 0.
        ticksSinceCorrection++;
        if (ticksSinceCorrection >= CORRECTION_INTERVAL) {
            // The teleport carries absolute coordinates, so the viewer's position is reset to
            // exactly these values.
            sendTeleport(viewer, x, y, z, yaw, pitch);
            lastX = x; lastY = y; lastZ = z;
            lastYaw = yaw; lastPitch = pitch;
            ticksSinceCorrection = 0;
        } else {
            // Comparisons are exact, so any nonzero change, however small, counts as movement or
            // rotation.
            double dx = x - lastX, dy = y - lastY, dz = z - lastZ;
            boolean moved   = dx != 0 || dy != 0 || dz != 0;
            boolean rotated = yaw != lastYaw || pitch != lastPitch;

            // One packet is sent per call: class_2686 carries the delta and the angles, class_2685
            // only the delta, class_2687 only the angles, and nothing is sent if neither changed.
            // Example: dx = 0.25 with a new yaw sends dx packed as 1024 along with the yaw byte.
            if (moved && rotated) {
                viewer.field_13987.method_14364(new class_2684.class_2686(
                        entityId, packDelta(dx), packDelta(dy), packDelta(dz),
                        (byte) packAngle(yaw), (byte) packAngle(pitch), true));
                // Only the values just sent are stored, so the next delta is measured from what
                // the viewer last received.
                lastX = x; lastY = y; lastZ = z; lastYaw = yaw; lastPitch = pitch;
            } else if (moved) {
                viewer.field_13987.method_14364(new class_2684.class_2685(
                        entityId, packDelta(dx), packDelta(dy), packDelta(dz), true));
                lastX = x; lastY = y; lastZ = z;
            } else if (rotated) {
                viewer.field_13987.method_14364(new class_2684.class_2687(
                        entityId, (byte) packAngle(yaw), (byte) packAngle(pitch), true));
                lastYaw = yaw; lastPitch = pitch;
            }
        }

        // Head yaw is checked on every call, in both branches, and sent in its own packet only
        // when it changed.
        if (headYaw != lastHeadYaw) {
            sendHeadYaw(viewer, headYaw);
            lastHeadYaw = headYaw;
        }
    }

    // ─── swing ────────────────────────────────────────────────────────────────

    public void swing(class_3222 viewer, class_1268 hand) {
        if (!spawned) return;
        // Payload is the entity id followed by one animation byte.
        var buf = new class_2540(Unpooled.buffer());
        buf.method_10804(entityId);
        // field_5808 selects class_2616.field_33295; any other hand selects field_33298.
        buf.writeByte(hand == class_1268.field_5808 ? class_2616.field_33295 : class_2616.field_33298);
        viewer.field_13987.method_14364(new class_2616(buf));
        buf.release();
    }

    // ─── equip ────────────────────────────────────────────────────────────────

    public void equip(class_3222 viewer, class_1304 slot, class_1799 stack) {
        if (!spawned) return;
        // Sends a single slot and stack pair for this ghost, using stack.method_7972() rather than
        // the passed stack itself.
        viewer.field_13987.method_14364(
                new class_2744(entityId, List.of(Pair.of(slot, stack.method_7972())))
        );
    }

    // ─── destroy ──────────────────────────────────────────────────────────────

    public void destroy(class_3222 viewer) {
        if (!spawned) return;
        // Removes the entity by its id, then removes the list entry by the same ghostUuid that
        // sendPlayerListAdd registered.
        viewer.field_13987.method_14364(new class_2716(new int[]{entityId}));
        viewer.field_13987.method_14364(new class_7828(List.of(ghostUuid)));
        // Cleared so that later moves, swings and equips are ignored until spawn runs again.
        spawned = false;
        Worldsmemory.LOGGER.debug("[WM] [GHOST] Ghost détruit entityId={} name={}",
                entityId, displayName);
    }

    // ─── helpers privés ───────────────────────────────────────────────────────

    /**
     * PlayerListS2CPacket(ADD_PLAYER) pour le ghost.
     * Crée une Entry avec displayName + vraies properties de skin.
     * Constructeur (PacketByteBuf) résolu par réflexion (une seule fois).
     */
    private void sendPlayerListAdd(class_3222 viewer) {
        // If no matching constructor exists, the ghost gets no list entry, but spawn still goes on
        // to send the other packets.
        Constructor<?> ctor = resolvePlayerListCtor();
        if (ctor == null) {
            Worldsmemory.LOGGER.warn("[WM] [GHOST] PlayerListS2CPacket(PacketByteBuf) introuvable — ghost sans skin");
            return;
        }
        try {
            var buf = new class_2540(Unpooled.buffer());
            // Wire format interne :
            // [byte action bitmask] [ {method_10804 entryCount} { Entry } ]
            buf.writeByte(9); // ADD_PLAYER (0x01) | UPDATE_LISTED (0x08)
            // Exactly one entry: the ghost itself.
            buf.method_10804(1);
            // Entry fields :
            buf.method_10797(ghostUuid);          // 1. profileId
            // Names longer than 16 characters are cut, so a 20-character display name sends only
            // its first 16.
            buf.method_10814(displayName.length() > 16 ? displayName.substring(0, 16) : displayName); // 2. name
            // Guava's Multimap.get returns an empty collection when the profile has no textures,
            // so a count of 0 is written and the loop is skipped.
            Collection<Property> textures = realProfile.getProperties().get("textures");
            buf.method_10804(textures.size());    // 3a. nombre de propriétés
            for (Property p : textures) {         // 3b. chaque propriété
                buf.method_10814(p.getName());
                buf.method_10814(p.getValue());
                buf.writeBoolean(p.hasSignature());
                // The signature string follows only when the flag just written is true.
                if (p.hasSignature()) buf.method_10814(p.getSignature());
            }
            buf.writeBoolean(false);              // 4. listed
            // The fields above are written in the order the wire-format comment gives for this
            // constructor's buffer. Changing their order or count misaligns every field after the
            // change.
            var packet = (class_2703) ctor.newInstance(buf);
            buf.release();
            viewer.field_13987.method_14364(packet);
            Worldsmemory.LOGGER.debug("[WM] [GHOST] PlayerListS2CPacket(ADD_PLAYER) envoyé pour {} (skin props={})",
                displayName, textures.size());
        } catch (Exception e) {
            // Any failure while writing or constructing is logged and swallowed, so spawn goes on
            // without the list entry.
            Worldsmemory.LOGGER.error("[WM] [GHOST] Erreur PlayerListS2CPacket reflection: {}", e.getMessage(), e);
        }
    }

    /** Résout le constructeur (PacketByteBuf) de PlayerListS2CPacket une seule fois. */
    private static Constructor<?> resolvePlayerListCtor() {
        // Later calls return the cached result, null included, without searching again.
        if (playerListCtorSearched) return playerListCtor;
        playerListCtorSearched = true;
        for (Constructor<?> c : class_2703.class.getDeclaredConstructors()) {
            // Picks the first declared constructor whose only parameter is class_2540;
            // setAccessible allows calling it even if it is not public.
            if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == class_2540.class) {
                c.setAccessible(true);
                playerListCtor = c;
                Worldsmemory.LOGGER.info("[WM] [GHOST] PlayerListS2CPacket(PacketByteBuf) trouvé via reflection");
                return c;
            }
        }
        Worldsmemory.LOGGER.error("[WM] [GHOST] PlayerListS2CPacket(PacketByteBuf) INTROUVABLE — ghosts non visibles");
        return null;
    }

    /**
     * Sends absolute x, y and z as doubles, both packed angles and a trailing true as class_2777.
     * It is used at spawn and for each periodic correction.
     */
    private void sendTeleport(class_3222 viewer, double x, double y, double z,
                               float yaw, float pitch) {
        var buf = new class_2540(Unpooled.buffer());
        buf.method_10804(entityId);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeByte(packAngle(yaw));
        buf.writeByte(packAngle(pitch));
        buf.writeBoolean(true);
        viewer.field_13987.method_14364(new class_2777(buf));
        buf.release();
    }

    /**
     * Head yaw travels in its own class_2726 packet as one packed byte, separate from body yaw and
     * pitch.
     */
    private void sendHeadYaw(class_3222 viewer, float headYaw) {
        var buf = new class_2540(Unpooled.buffer());
        buf.method_10804(entityId);
        buf.writeByte(packAngle(headYaw));
        viewer.field_13987.method_14364(new class_2726(buf));
        buf.release();
    }

    /**
     * Scales degrees to 256 steps per turn, so 90 becomes 64.0 and -90 becomes -64.0, then applies
     * class_3532.method_15375. writeByte and the byte casts keep only the low 8 bits, so angles
     * wrap every full turn.
     */
    private static int   packAngle(float angle) {
        return class_3532.method_15375(angle * 256.0F / 360.0F);
    }

    /**
     * Converts blocks to units of 1/4096 and clamps to the short range. dx = 0.5 gives 2048, while
     * dx = 10 gives 40960, which is clamped to 32767.
     */
    private static short packDelta(double delta) {
        return (short) class_3532.method_15363((long)(delta * 4096.0), Short.MIN_VALUE, Short.MAX_VALUE);
    }
}
