// Stand-in of Minecraft 1.16.1 net.minecraft.class_3417 (SoundEvents): the sound events the mod plays.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_15015 = new class_3414(new class_2960("ui.button.click"));
    public static final class_3414 field_14622 = new class_3414(new class_2960("block.note_block.pling"));
    public static final class_3414 field_14624 = new class_3414(new class_2960("block.note_block.bass"));
}
