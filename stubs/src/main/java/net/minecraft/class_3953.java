// Stand-in of Minecraft 1.16.1 net.minecraft.class_3953 (WorldGenerationProgressTracker): spawn-chunk progress for the loading screen.
package net.minecraft;

public class class_3953 implements class_3949 {
    public class_3953(int radius) {
    }

    public void method_17675() {
    }
}
