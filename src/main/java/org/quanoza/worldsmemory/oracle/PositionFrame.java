package org.quanoza.worldsmemory.oracle;

/**
 * Position et orientation d'un joueur à un instant (ms epoch).
 */
public record PositionFrame(long timestampMs, double x, double y, double z,
                            float yaw, float pitch, float headYaw) {}
