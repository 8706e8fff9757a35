// Stand-in of Minecraft 1.16.1 net.minecraft.class_1510 (EnderDragonEntity): type only.
package net.minecraft;

public class class_1510 extends class_1309 {
}
