// Stand-in of Minecraft 1.16.1 net.minecraft.class_1309 (LivingEntity): death hook the dragon mixin targets.
package net.minecraft;

public abstract class class_1309 {
    public void method_6078(class_1282 source) {
    }
}
