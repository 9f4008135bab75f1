// Stand-in for Fabric Loader's FabricLoader: the mods of every fabric.mod.json on the classpath, and their entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.*;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() throws Exception {
        Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            URL url = files.nextElement();
            JsonObject json;
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(r).getAsJsonObject();
            }
            Map<String, List<String>> entrypoints = new HashMap<>();
            if (json.has("entrypoints"))
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                    List<String> classes = new ArrayList<>();
                    // Reads each entrypoint as a class-name string. Fabric also allows objects
                    // with an adapter and a value, which throw here.
                    e.getValue().getAsJsonArray().forEach(c -> classes.add(c.getAsString()));
                    entrypoints.put(e.getKey(), classes);
                }
            Path file = url.getProtocol().equals("jar")
                    ? FileSystems.newFileSystem(url.toURI(), Map.of()).getPath("/fabric.mod.json")
                    : Path.of(url.toURI());
            String id = json.get("id").getAsString();
            mods.put(id, new ModContainer(id, file.getParent() == null ? file.getRoot() : file.getParent(), entrypoints));
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            try {
                instance = new FabricLoader();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the mods' fabric.mod.json", e);
            }
        }
        return instance;
    }

    /**
     * Only mods with a fabric.mod.json resource exist here, so Fabric's built-in ids such as
     * minecraft and java give empty.
     */
    public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (ModContainer mod : mods.values())
            for (String name : mod.entrypoints.getOrDefault(key, List.of())) {
                try {
                    result.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name + " of mod " + mod.getId(), e);
                }
            }
        return result;
    }
}
