// Stand-in of Minecraft 1.16.1 net.minecraft.class_3949 (WorldGenerationProgressListener): type only.
package net.minecraft;

public interface class_3949 {
}
