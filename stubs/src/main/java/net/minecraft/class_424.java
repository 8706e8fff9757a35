// Stand-in of Minecraft 1.16.1 net.minecraft.class_424 (SaveLevelScreen): shown while the world saves.
package net.minecraft;

public class class_424 extends class_437 {
    public class_424(class_2561 title) {
        super(title);
    }
}
