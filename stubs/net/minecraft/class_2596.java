// Stand-in for Minecraft's Packet (class_2596): a packet sent to a client.
package net.minecraft;

public interface class_2596 {
}
