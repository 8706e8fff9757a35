// Stand-in of Minecraft 1.16.1 net.minecraft.class_2680 (BlockState): type only.
package net.minecraft;

public class class_2680 {
}
