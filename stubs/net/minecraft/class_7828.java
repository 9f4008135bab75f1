// Stand-in for Minecraft's PlayerRemoveS2CPacket (class_7828).
package net.minecraft;

import java.util.List;
import java.util.UUID;

public record class_7828(List<UUID> profileIds) implements class_2596 {
}
