// Stand-in of Minecraft 1.16.1 net.minecraft.class_1113 (SoundInstance): a sound to play.
package net.minecraft;

public interface class_1113 {
}
