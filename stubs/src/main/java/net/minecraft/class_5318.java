// Stand-in of Minecraft 1.16.1 net.minecraft.class_5318 (RegistryTracker): dynamic registries of a world.
package net.minecraft;

public abstract class class_5318 {
    public static class_5318.class_5319 method_29117() {
        return new class_5318.class_5319();
    }

    public static final class class_5319 extends class_5318 {
    }
}
