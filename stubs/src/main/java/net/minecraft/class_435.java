// Stand-in of Minecraft 1.16.1 net.minecraft.class_435 (ProgressScreen): a plain "working" screen.
package net.minecraft;

public class class_435 extends class_437 {
    public class_435() {
        super(class_2585.field_24366);
    }
}
