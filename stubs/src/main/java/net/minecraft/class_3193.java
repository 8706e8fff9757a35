// Stand-in of Minecraft 1.16.1 net.minecraft.class_3193 (ChunkHolder): holds only its Unloaded type.
package net.minecraft;

public class class_3193 {
    public interface class_3724 {
    }
}
