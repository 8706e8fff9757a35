// Stand-in of Minecraft 1.16.1 net.minecraft.class_434 (DownloadingTerrainScreen): shown while joining a world.
package net.minecraft;

public class class_434 extends class_437 {
    public class_434() {
        super(class_2585.field_24366);
    }
}
