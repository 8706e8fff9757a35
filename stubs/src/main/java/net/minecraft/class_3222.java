// Stand-in of Minecraft 1.16.1 net.minecraft.class_3222 (ServerPlayerEntity): rotation, teleport, game mode.
package net.minecraft;

public class class_3222 {
    public float field_6031;
    public float field_5965;

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
    }

    public void method_7336(class_1934 gameMode) {
    }
}
