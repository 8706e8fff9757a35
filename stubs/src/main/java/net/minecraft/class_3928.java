// Stand-in of Minecraft 1.16.1 net.minecraft.class_3928 (LevelLoadingScreen): shown while the world generates.
package net.minecraft;

public class class_3928 extends class_437 {
    public class_3928(class_3953 progressProvider) {
        super(class_2585.field_24366);
    }
}
