// Stand-in of Minecraft 1.16.1 net.minecraft.class_2246 (Blocks): the blocks the mod places.
package net.minecraft;

public class class_2246 {
    /** OBSIDIAN */
    public static final class_2248 field_10540 = new class_2248();
}
