// Stand-in of Minecraft 1.16.1 net.minecraft.class_1282 (DamageSource): type only.
package net.minecraft;

public class class_1282 {
}
