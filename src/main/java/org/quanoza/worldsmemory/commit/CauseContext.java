package org.quanoza.worldsmemory.commit;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Pile de causes par thread : le sommet est la cause des blocs modifiés en ce moment.
 */
public final class CauseContext {

    private static final ThreadLocal<Deque<CauseModification>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private CauseContext() {}

    public static void push(CauseModification cause) { STACK.get().push(cause); }

    public static void pop() { STACK.get().poll(); }

    /** Cause courante, ou null hors de tout contexte. */
    public static CauseModification current() { return STACK.get().peek(); }
}
