// Stand-in for Fabric API's FabricDimensions: moves an entity into another world at the target's place.
package net.fabricmc.fabric.api.dimension.v1;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_5454;

public final class FabricDimensions {
    public static <E extends class_1297> E teleport(E entity, class_3218 destination, class_5454 target) {
        if (entity.method_37908() instanceof class_3218 from) from.removeEntity(entity);
        entity.moveToWorld(destination);
        entity.method_5808(target.field_25879.field_1352, target.field_25879.field_1351, target.field_25879.field_1350,
                target.field_25881, target.field_25882);
        destination.method_8649(entity);
        return entity;
    }
}
