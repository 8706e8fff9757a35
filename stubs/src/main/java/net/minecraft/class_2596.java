// Stand-in of Minecraft 1.16.1 net.minecraft.class_2596 (Packet): type only.
package net.minecraft;

public interface class_2596<T extends class_2547> {
}
