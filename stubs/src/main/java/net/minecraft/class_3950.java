// Stand-in of Minecraft 1.16.1 net.minecraft.class_3950 (WorldGenerationProgressListenerFactory): makes a listener for a radius.
package net.minecraft;

@FunctionalInterface
public interface class_3950 {
    class_3949 create(int radius);
}
