package com.example.mcsrranked.sim.world;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/** Server hook run on the server thread once its worlds exist, before spawn chunks generate (mixin on MinecraftServer). */
public interface PreInitWorldData {
    void ranked$setUpdater(Consumer<MinecraftServer> updater);
}
