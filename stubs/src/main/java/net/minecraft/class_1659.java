// Stand-in of Minecraft 1.16.1 net.minecraft.class_1659 (ChatVisibility): who sees chat.
package net.minecraft;

public enum class_1659 {
    field_7538, // FULL
    field_7536 // HIDDEN
}
