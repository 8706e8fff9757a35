/*
 * Calls a screen's method_25411 from outside and returns the same button, typed as passed, for
 * chaining.
 */
package com.example.mcsrranked.sim.mixin;

import net.minecraft.class_339;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_437.class)
public interface ScreenInvoker {
    @Invoker("method_25411")
    <T extends class_339> T invokeAddButton(T button);
}
