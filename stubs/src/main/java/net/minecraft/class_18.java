// Stand-in of Minecraft 1.16.1 net.minecraft.class_18 (PersistentState): saved data of a world.
package net.minecraft;

public abstract class class_18 {
}
