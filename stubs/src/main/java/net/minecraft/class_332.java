// Stand-in of Minecraft 1.16.1 net.minecraft.class_332 (DrawableHelper): drawing helpers, all no-ops here.
package net.minecraft;

public abstract class class_332 {
    /** fill */
    public static void method_25294(class_4587 matrices, int x1, int y1, int x2, int y2, int color) {
    }

    /** drawTexture (scaled region) */
    public static void method_25293(class_4587 matrices, int x, int y, int width, int height, float u, float v,
                                    int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    /** drawCenteredText */
    public static void method_27534(class_4587 matrices, class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
    }
}
