// Stand-in of Mojang authlib's MinecraftSessionService: only passed on to Minecraft (integrated server, skulls).
package com.mojang.authlib.minecraft;

public interface MinecraftSessionService {
}
