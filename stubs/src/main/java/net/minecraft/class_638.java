// Stand-in of Minecraft 1.16.1 net.minecraft.class_638 (ClientWorld): the client's world.
package net.minecraft;

public class class_638 extends class_1937 {
}
