// Stand-in of Minecraft 1.16.1 net.minecraft.class_3215 (ServerChunkManager): the world's chunk generator.
package net.minecraft;

public class class_3215 {
    public class_2794 method_12129() {
        return null;
    }
}
