// Stand-in of Minecraft 1.16.1 net.minecraft.class_3286 (VanillaDataPackProvider): provides the vanilla data pack.
package net.minecraft;

public class class_3286 implements class_3285 {
}
