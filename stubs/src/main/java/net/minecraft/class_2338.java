// Stand-in of Minecraft 1.16.1 net.minecraft.class_2338 (BlockPos): block coordinates.
package net.minecraft;

/**
 * There is no equals or hashCode here, so positions compare by identity, unlike Minecraft's.
 */
public class class_2338 {
    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return this.x;
    }

    public int method_10264() {
        return this.y;
    }

    public int method_10260() {
        return this.z;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "}";
    }
}
