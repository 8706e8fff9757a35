// Stand-in of Minecraft 1.16.1 net.minecraft.class_1144 (SoundManager): accepts sounds and plays nothing.
package net.minecraft;

public class class_1144 {
    /** play */
    public void method_4873(class_1113 sound) {
    }
}
