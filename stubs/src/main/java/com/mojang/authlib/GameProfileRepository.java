// Stand-in of Mojang authlib's GameProfileRepository: only passed on to Minecraft (user cache, integrated server).
package com.mojang.authlib;

public interface GameProfileRepository {
}
