/*
 * Overrides the seed that method_8412 returns for a class_3218 when the server's class_5285
 * options implement SeedSeparateHelper, so some dimensions get seeds of their own.
 */
package com.example.mcsrranked.sim.mixin.world;

import com.example.mcsrranked.sim.world.SeedSeparateHelper;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(net.minecraft.class_3218.class)
public abstract class ServerWorldSeedMixin {
    @Shadow
    @Final
    private MinecraftServer field_13959;

    @Inject(method = "method_8412", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$dimensionSeed(CallbackInfoReturnable<Long> cir) {
        net.minecraft.class_5285 options = field_13959.method_27728().method_28057();
        // Options without the helper leave the original seed logic untouched.
        if (!(options instanceof SeedSeparateHelper)) {
            return;
        }

        SeedSeparateHelper helper = (SeedSeparateHelper) options;
        net.minecraft.class_2874 dimension = ((net.minecraft.class_3218) (Object) this).method_8597();
        // A dimension type passing method_27998 gets the nether seed and one passing method_28540
        // gets the end seed; any other dimension leaves the return value unset, so the original
        // method runs.
        if (dimension.method_27998()) {
            cir.setReturnValue(helper.ss$getNetherSeed());
        } else if (dimension.method_28540()) {
            cir.setReturnValue(helper.ss$getTheEndSeed());
        }
    }
}
