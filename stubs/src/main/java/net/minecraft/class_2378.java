// Stand-in of Minecraft 1.16.1 net.minecraft.class_2378 (Registry): the registry keys the mod names.
package net.minecraft;

public abstract class class_2378<T> {
    public static final class_5321<class_2378<class_5363>> field_25490 = class_5321.of("root", "minecraft:dimension");
}
