// Stand-in of Minecraft 1.16.1 net.minecraft.class_2791 (Chunk): status and position.
package net.minecraft;

public interface class_2791 {
    class_2806 method_12009();

    class_1923 method_12004();
}
