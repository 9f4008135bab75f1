// Stand-in for Fabric API's ResourceManagerHelper: records the built-in packs mods register (a pack lives in the mod
// at resourcepacks/<path>/); the stand-in server reads their data from there.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;

public final class ResourceManagerHelper {
    public record BuiltinPack(class_2960 id, ModContainer container, ResourcePackActivationType activationType) {}

    public static final List<BuiltinPack> BUILTIN_PACKS = new ArrayList<>();

    public static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container, ResourcePackActivationType type) {
        if (container.findPath("resourcepacks/" + id.method_12832()).isEmpty()) return false;
        return BUILTIN_PACKS.add(new BuiltinPack(id, container, type));
    }
}
