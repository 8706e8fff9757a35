// Stand-in of Minecraft 1.16.1 net.minecraft.class_2170 (CommandManager): command tree sending and environments.
package net.minecraft;

public class class_2170 {
    public void method_9241(class_3222 player) {
    }

    public enum class_5364 {
        field_25421 // INTEGRATED
    }
}
