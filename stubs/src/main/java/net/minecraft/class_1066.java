// Stand-in of Minecraft 1.16.1 net.minecraft.class_1066 (ClientBuiltinResourcePackProvider): type only.
package net.minecraft;

public class class_1066 implements class_3285 {
}
