/*
 * Adds three separate seed fields to the generator options through SeedSeparateHelper. The setters
 * store raw values, and the nether and end getters fall back to the shadowed method_28028 when
 * their field is 0. Options produced by the listed methods receive the raw fields.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.world.SeedSeparateHelper;

import net.minecraft.class_5285;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Nether, end and RNG seeds on the generator options; 0 means unset, so the overworld seed is used. */
@Mixin(class_5285.class)
public abstract class GeneratorOptionsMixin implements SeedSeparateHelper {
    @Unique
    private long mcsrranked$netherSeed;
    @Unique
    private long mcsrranked$theEndSeed;
    @Unique
    private long mcsrranked$rngSeed;

    @Shadow
    public abstract long method_28028();

    @Override
    public void ss$setNetherSeed(long seed) {
        this.mcsrranked$netherSeed = seed;
    }

    @Override
    public void ss$setTheEndSeed(long seed) {
        this.mcsrranked$theEndSeed = seed;
    }

    @Override
    public void ss$setRNGSeed(long seed) {
        this.mcsrranked$rngSeed = seed;
    }

    @Override
    public long ss$getNetherSeed() {
        // Because 0 marks a seed as unset, a separate seed of 0 cannot be kept: it reads back as
        // method_28028's value.
        return this.mcsrranked$netherSeed != 0L ? this.mcsrranked$netherSeed : this.method_28028();
    }

    @Override
    public long ss$getTheEndSeed() {
        return this.mcsrranked$theEndSeed != 0L ? this.mcsrranked$theEndSeed : this.method_28028();
    }

    /** Options derived from these (hardcore/structures/bonus chest toggles, dimension registry) keep the seeds. */
    @Inject(method = {"method_28024", "method_28037", "method_28038", "method_29573"}, at = @At("RETURN"))
    private void mcsrranked$copySeeds(CallbackInfoReturnable<class_5285> cir) {
        // The raw fields are copied, not the getter results, so an unset seed stays 0 on the copy
        // and falls back to the copy's own method_28028 value. The cast works because this mixin
        // makes instances of the target class implement SeedSeparateHelper.
        SeedSeparateHelper copy = (SeedSeparateHelper) cir.getReturnValue();
        copy.ss$setNetherSeed(this.mcsrranked$netherSeed);
        copy.ss$setTheEndSeed(this.mcsrranked$theEndSeed);
        copy.ss$setRNGSeed(this.mcsrranked$rngSeed);
    }
}
