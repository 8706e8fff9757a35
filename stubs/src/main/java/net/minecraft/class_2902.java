// Stand-in of Minecraft 1.16.1 net.minecraft.class_2902 (Heightmap): holds its Type enum.
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
        field_13203 // MOTION_BLOCKING_NO_LEAVES
    }
}
