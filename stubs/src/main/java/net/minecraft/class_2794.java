// Stand-in of Minecraft 1.16.1 net.minecraft.class_2794 (ChunkGenerator): type only.
package net.minecraft;

public abstract class class_2794 {
}
