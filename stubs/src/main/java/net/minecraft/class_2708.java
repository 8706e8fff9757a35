// Stand-in of Minecraft 1.16.1 net.minecraft.class_2708 (PlayerPositionLookS2CPacket): type only.
package net.minecraft;

public class class_2708 {
}
