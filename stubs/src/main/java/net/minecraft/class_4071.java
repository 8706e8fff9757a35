// Stand-in of Minecraft 1.16.1 net.minecraft.class_4071 (Overlay): drawn over everything, instead of the screen.
package net.minecraft;

public abstract class class_4071 extends class_332 implements class_4068 {
}
