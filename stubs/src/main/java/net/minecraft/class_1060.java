// Stand-in of Minecraft 1.16.1 net.minecraft.class_1060 (TextureManager): accepts texture binds.
package net.minecraft;

public class class_1060 {
    /** bindTexture */
    public void method_22813(class_2960 id) {
    }
}
