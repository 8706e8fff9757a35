// Stand-in of Minecraft 1.16.1 net.minecraft.class_5219 (SaveProperties): what a server saves about its world.
package net.minecraft;

public interface class_5219 {
    String method_150();

    class_5285 method_28057();

    void method_24285(String brand, boolean modded);
}
