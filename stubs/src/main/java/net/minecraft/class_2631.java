// Stand-in of Minecraft 1.16.1 net.minecraft.class_2631 (SkullBlockEntity): static profile services.
package net.minecraft;

import com.mojang.authlib.minecraft.MinecraftSessionService;

public class class_2631 {
    public static void method_11337(class_3312 userCache) {
    }

    public static void method_11336(MinecraftSessionService sessionService) {
    }
}
