// Stand-in of Minecraft 1.16.1 net.minecraft.class_2806 (ChunkStatus): ordered generation steps (only FULL named).
package net.minecraft;

public class class_2806 {
    public static final class_2806 field_12803 = new class_2806(12);
    private final int index;

    private class_2806(int index) {
        this.index = index;
    }

    public boolean method_12165(class_2806 other) {
        return this.index >= other.index;
    }
}
