/*
 * Mixin invoker on the inner class class_32.class_5143; casting a session instance to this
 * interface and calling the method runs method_27425 with both arguments.
 */
package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_32;
import net.minecraft.class_5219;
import net.minecraft.class_5318;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_32.class_5143.class)
public interface LevelStorageSessionInvoker {
    /** Writes level.dat of the new world. */
    @Invoker("method_27425")
    void mcsrranked$writeLevelProperties(class_5318 registryTracker, class_5219 saveProperties);
}
