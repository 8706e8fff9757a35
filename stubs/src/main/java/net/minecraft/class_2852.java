// Stand-in of Minecraft 1.16.1 net.minecraft.class_2852 (ChunkSerializer): serializes a chunk to NBT.
package net.minecraft;

public class class_2852 {
    public static class_2487 method_12410(class_3218 world, class_2791 chunk) {
        return new class_2487();
    }
}
