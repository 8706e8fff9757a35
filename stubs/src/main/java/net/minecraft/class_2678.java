// Stand-in of Minecraft 1.16.1 net.minecraft.class_2678 (GameJoinS2CPacket): type only.
package net.minecraft;

public class class_2678 implements class_2596<class_2547> {
}
