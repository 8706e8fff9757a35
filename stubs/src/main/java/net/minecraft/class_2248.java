// Stand-in of Minecraft 1.16.1 net.minecraft.class_2248 (Block): its default state.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState = new class_2680();

    /** getDefaultState */
    public class_2680 method_9564() {
        return this.defaultState;
    }
}
