// Stand-in of Minecraft 1.16.1 net.minecraft.class_309 (Keyboard): key repeat setting only.
package net.minecraft;

public class class_309 {
    /** setRepeatEvents: there is no real keyboard here. */
    public void method_1462(boolean repeatEvents) {
    }
}
