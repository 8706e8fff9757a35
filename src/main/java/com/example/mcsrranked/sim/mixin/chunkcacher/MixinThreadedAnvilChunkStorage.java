/*
 * Links chunk handling to WorldCreator's cache for the server that WorldCreator is building. While
 * the status is CACHING, chunks from already-completed futures whose status reaches field_12803
 * are passed to addCachedChunk. While the status is READY, a null stored tag during chunk loading
 * is replaced with the cached tag for that position. Both hooks do nothing unless the server's
 * method_3780 returns 0.
 */
package com.example.mcsrranked.sim.mixin.chunkcacher;

import com.example.mcsrranked.sim.world.WorldCacheStatus;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.mojang.datafixers.util.Either;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_3193;
import net.minecraft.class_3218;
import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3898.class)
public class MixinThreadedAnvilChunkStorage {
    @Shadow
    @Final
    private class_3218 field_17214;

    @Inject(method = "method_17225", at = @At("RETURN"), remap = false)
    private void addToCache(CallbackInfoReturnable<CompletableFuture<Either<class_2791, class_3193.class_3724>>> cir) {
        if (!(this.field_17214.method_8503().method_3780() == 0)) return;
        // getNow(null) below would yield null for an unfinished future, so only results that are
        // already complete get cached.
        if (!cir.getReturnValue().isDone()) {
            return;
        }

        if (!WorldCreator.getInstance().isInCreator(this.field_17214.method_8503())) return;

        if (WorldCreator.getInstance().getCacheStatus() != WorldCacheStatus.CACHING) return;

        // Only the left side of the Either carries a chunk; a right-side result is ignored.
        cir.getReturnValue().getNow(null).ifLeft(chunk -> {
            if (chunk.method_12009().method_12165(class_2806.field_12803)) {
                WorldCreator.getInstance().addCachedChunk(chunk.method_12004(), chunk, this.field_17214);
            }
        });
    }

    @ModifyVariable(method = "method_17979", at = @At(value = "STORE"), remap = false)
    private class_2487 loadFromCache(class_2487 nbtCompound, class_1923 chunkPos) {
        if (!(this.field_17214.method_8503().method_3780() == 0)) return nbtCompound;

        // A tag that was found is kept as is; the cache only fills in positions for which nothing
        // was stored.
        if (nbtCompound != null) return nbtCompound;

        if (!WorldCreator.getInstance().isInCreator(this.field_17214.method_8503())) return nbtCompound;

        if (WorldCreator.getInstance().getCacheStatus() != WorldCacheStatus.READY) return nbtCompound;

        return WorldCreator.getInstance().getCachedChunkTag(chunkPos, this.field_17214);
    }
}
