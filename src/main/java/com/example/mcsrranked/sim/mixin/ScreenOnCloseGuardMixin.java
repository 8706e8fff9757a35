/*
 * Cancels class_437's method_25419 at its head whenever RankedScreenNavigation.isDirectOpen()
 * returns true, so none of that method's body runs while a direct open is under way; otherwise the
 * method runs as normal.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.gui.RankedScreenNavigation;

import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public class ScreenOnCloseGuardMixin {
    @Inject(method = "method_25419", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$skipOnCloseDuringDirectOpen(CallbackInfo ci) {
        if (RankedScreenNavigation.isDirectOpen()) {
            ci.cancel();
        }
    }
}
