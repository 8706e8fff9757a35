// Stand-in of Minecraft 1.16.1 net.minecraft.class_3262 (ResourcePack): type only.
package net.minecraft;

public interface class_3262 {
}
