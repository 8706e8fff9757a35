// Stand-in of Minecraft 1.16.1 net.minecraft.class_1041 (Window): a fixed scaled window size.
package net.minecraft;

public class class_1041 {
    private final int scaledWidth;
    private final int scaledHeight;

    public class_1041(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    /** getScaledWidth */
    public int method_4486() {
        return this.scaledWidth;
    }

    /** getScaledHeight */
    public int method_4502() {
        return this.scaledHeight;
    }
}
