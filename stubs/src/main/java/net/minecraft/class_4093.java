// Stand-in of Minecraft 1.16.1 net.minecraft.class_4093 (ReentrantThreadExecutor): superclass of MinecraftClient and MinecraftServer.
package net.minecraft;

public abstract class class_4093<R extends Runnable> extends class_1255<R> {
    public class_4093(String name) {
        super(name);
    }
}
