// Stand-in of Minecraft 1.16.1 net.minecraft.class_1267 (Difficulty): the difficulties the mod picks.
package net.minecraft;

public enum class_1267 {
    field_5802, // NORMAL
    field_5807  // HARD
}
