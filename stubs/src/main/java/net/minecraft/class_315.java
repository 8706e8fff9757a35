// Stand-in of Minecraft 1.16.1 net.minecraft.class_315 (GameOptions): the options the mod reads and writes.
package net.minecraft;

public class class_315 {
    public boolean field_1866;
    public class_1659 field_1877 = class_1659.field_7538;
}
