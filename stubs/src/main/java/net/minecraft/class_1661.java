// Stand-in of Minecraft 1.16.1 net.minecraft.class_1661 (PlayerInventory): the selected hotbar slot.
package net.minecraft;

public class class_1661 {
    public int field_7545;
}
