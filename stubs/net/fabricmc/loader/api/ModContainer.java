// Stand-in for Fabric Loader's ModContainer: a mod read from its fabric.mod.json, and the files beside it.
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ModContainer {
    private final String id;
    private final Path root;
    final Map<String, List<String>> entrypoints;

    ModContainer(String id, Path root, Map<String, List<String>> entrypoints) {
        this.id = id; this.root = root; this.entrypoints = entrypoints;
    }

    public String getId() { return id; }

    public Optional<Path> findPath(String file) {
        Path path = root.resolve(file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }
}
