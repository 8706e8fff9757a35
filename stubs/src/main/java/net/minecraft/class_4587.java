// Stand-in of Minecraft 1.16.1 net.minecraft.class_4587 (MatrixStack): passed to drawing calls, which are no-ops.
package net.minecraft;

public class class_4587 {
}
