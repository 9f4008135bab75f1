package org.quanoza.worldsmemory;

/**
 * Configuration de WorldsMemory (valeurs par défaut en code).
 */
public final class WMConfig {

    private static final WMConfig INSTANCE = new WMConfig();

    /** Intervalle entre deux commits des chunks modifiés (200 ticks = 10 s). */
    public int commitIntervalTicks = 200;

    /** Fenêtre de capture des mouvements rejoués par l'Oracle. */
    public MotionCaptureConfig motionCapture = new MotionCaptureConfig();

    public static WMConfig get() { return INSTANCE; }

    public static final class MotionCaptureConfig {
        /** Minutes rejouées avant le timestamp demandé. */
        public int bufferBeforeMinutes = 1;
        /** Minutes rejouées après le timestamp demandé. */
        public int bufferAfterMinutes = 1;
    }
}
