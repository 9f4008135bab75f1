package org.quanoza.worldsmemory.storage;

import java.util.UUID;

import org.quanoza.worldsmemory.commit.CauseModification;

/**
 * Une entrée d'historique de chunk : quand, quel objet (hash), pourquoi et par qui (nullable).
 */
public record SnapshotEntry(long timestamp, String hash, CauseModification cause, UUID playerUuid) {}
