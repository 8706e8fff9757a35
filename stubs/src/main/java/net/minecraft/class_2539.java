// Stand-in of Minecraft 1.16.1 net.minecraft.class_2539 (NetworkState): the login state.
package net.minecraft;

public enum class_2539 {
    field_20593 // LOGIN
}
