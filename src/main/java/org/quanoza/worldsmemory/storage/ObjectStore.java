/*
 * Stores byte blobs under the hex SHA-1 of their content, in a subdirectory named by its first two
 * characters. Equal content is written once and shared by hash, load and delete rebuild the same
 * path, and hashes lists every stored file name.
 */
package org.quanoza.worldsmemory.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Objets adressés par leur contenu : objects/<2 premiers>/<hash SHA-1>.
 */
public final class ObjectStore {

    private final Path dir;

    public ObjectStore(Path dir) { this.dir = dir; }

    /** Stocke les octets (une seule fois par contenu) et renvoie leur hash. */
    public String store(byte[] data) throws IOException {
        String hash;
        try {
            // SHA-1 gives 20 bytes, formatted as 40 lowercase hex characters, so a hash starting
            // with "9f" lands in 9f/<hash>.
            hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Path file = path(hash);
        // An existing file is left as is, since the same hash means the same bytes.
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.write(file, data);
        }
        return hash;
    }

    public byte[] load(String hash) throws IOException { return Files.readAllBytes(path(hash)); }

    public boolean delete(String hash) throws IOException { return Files.deleteIfExists(path(hash)); }

    public Set<String> hashes() throws IOException {
        Set<String> all = new HashSet<>();
        if (!Files.isDirectory(dir)) return all;
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(Files::isRegularFile).forEach(f -> all.add(f.getFileName().toString()));
        }
        return all;
    }

    private Path path(String hash) { return dir.resolve(hash.substring(0, 2)).resolve(hash); }
}
