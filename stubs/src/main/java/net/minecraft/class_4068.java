// Stand-in of Minecraft 1.16.1 net.minecraft.class_4068 (Drawable): something drawn each frame.
package net.minecraft;

public interface class_4068 {
    /** render */
    void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta);
}
