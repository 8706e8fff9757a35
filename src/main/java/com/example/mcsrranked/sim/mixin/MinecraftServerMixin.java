/*
 * Lets other code register one updater, which runs with the server instance at the end of
 * method_27731. It also exposes the inherited executor method method_18855 as ranked$stopAllTasks.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.world.PreInitWorldData;
import com.example.mcsrranked.sim.world.ServerTaskClearer;

import java.util.function.Consumer;

import net.minecraft.class_3738;
import net.minecraft.class_4093;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin extends class_4093<class_3738> implements ServerTaskClearer, PreInitWorldData {
    @Unique
    private Consumer<MinecraftServer> mcsrranked$updater;

    private MinecraftServerMixin(String name) {
        super(name);
    }

    @Override
    public void ranked$stopAllTasks() {
        this.method_18855();
    }

    @Override
    public void ranked$setUpdater(Consumer<MinecraftServer> updater) {
        // A later call replaces the earlier updater, and null turns the hook off. This code never
        // clears the updater itself, so it runs again on every later method_27731 call.
        this.mcsrranked$updater = updater;
    }

    /** The worlds exist now; spawn chunks are generated right after, on this (server) thread. */
    @Inject(method = "method_27731", at = @At("TAIL"))
    private void mcsrranked$afterCreateWorlds(CallbackInfo ci) {
        if (this.mcsrranked$updater != null) {
            this.mcsrranked$updater.accept((MinecraftServer) (Object) this);
        }
    }
}
