/*
 * Completes the local ranked match when a class_1510 reaches method_6078. The HEAD injection runs
 * for every class_1309, so a type check stops other entities.
 */
package com.example.mcsrranked.sim.mixin.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.ActiveMatchSession;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(net.minecraft.class_1309.class)
public class EnderDragonDeathMixin {
    @Inject(method = "method_6078", at = @At("HEAD"))
    private void mcsrranked$onDragonDeath(net.minecraft.class_1282 source, CallbackInfo ci) {
        if (!((Object) this instanceof net.minecraft.class_1510)) {
            return;
        }

        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // Completion runs only while the match is playing and not already locally completed,
            // so a repeated call does not complete it twice.
            if (match.getStatus().isPlaying() && !match.isLocalCompleted()) {
                ActiveMatchSession.tryCompleteLocalMatch();
            }
        });
    }
}
