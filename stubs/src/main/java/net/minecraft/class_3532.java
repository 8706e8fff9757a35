// Stand-in of Minecraft 1.16.1 net.minecraft.class_3532 (MathHelper): clamp.
package net.minecraft;

public class class_3532 {
    /** clamp */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }
}
