// Stand-in of Minecraft 1.16.1 net.minecraft.class_5348 (StringRenderable): something that renders as a string.
package net.minecraft;

public interface class_5348 {
    String getString();
}
