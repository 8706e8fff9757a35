// Stand-in of Minecraft 1.16.1 net.minecraft.class_1934 (GameMode): the game modes the mod picks.
package net.minecraft;

public enum class_1934 {
    field_9215, // SURVIVAL
    field_9220, // CREATIVE
    field_9219  // SPECTATOR
}
