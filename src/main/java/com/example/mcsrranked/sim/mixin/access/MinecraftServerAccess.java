/*
 * Mixin generates a setter that writes MinecraftServer's field_4544 directly on a server instance
 * cast to this interface.
 */
package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MinecraftServer.class)
public interface MinecraftServerAccess {
    @Accessor("field_4544")
    void setRunning(boolean running);
}
