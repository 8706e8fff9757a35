/*
 * Requests timer completion when class_445 is built with endCredits set during a playing ranked
 * match. The match's category id must equal "any", ignoring case.
 */
package com.example.mcsrranked.sim.mixin.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.world.TimerBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(net.minecraft.class_445.class)
public class MixinCreditScreen {
    @Inject(method = "<init>", at = @At("TAIL"))
    private void mcsrranked$onCreditsOpen(boolean endCredits, Runnable finishAction, CallbackInfo ci) {
        if (!endCredits) {
            return;
        }
        // No online match yields false, so the timer is left alone outside ranked play.
        boolean rankedAnyRun = MCSRRankedSimulatorClient.getOnlineMatch()
                .map(match -> match.getStatus().isPlaying() && "any".equalsIgnoreCase(match.getOption().getCategoryId()))
                .orElse(false);
        if (!rankedAnyRun) {
            return;
        }
        TimerBridge.requestTimerComplete();
    }
}
