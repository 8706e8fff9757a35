package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.gui.LiveMatchHud;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides leftover menu HUD elements while a ranked match is preparing/loading.
 */
@Mixin(class_329.class)
public class InGameHudMixin {
    /**
     * Cancelling at HEAD returns before the TAIL injection below, so the live match HUD is not
     * drawn either while the vanilla HUD is hidden.
     */
    @Inject(method = "method_1753", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$suppressVanillaHudDuringBootstrap(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        if (shouldHideVanillaHud()) {
            ci.cancel();
        }
    }

    private static boolean shouldHideVanillaHud() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return false;
        }
        // Ranked menu screens that don't show the match HUD hide the vanilla HUD as well.
        if (client.field_1755 instanceof RankedScreen && !((RankedScreen) client.field_1755).shouldRenderMatchHud()) {
            return true;
        }

        // If local match generation is running, hide all vanilla HUD immediately.
        // This prevents vanilla text overlays from appearing during world generation.
        if (WorldCreator.getInstance().isRunning() && WorldCreator.isRankedMatchPreparingNow()) {
            return true;
        }

        // An online match hides the HUD while preparing, and while running until its timer starts.
        // With no match, the HUD shows.
        return com.example.mcsrranked.sim.MCSRRankedSimulatorClient.getOnlineMatch()
                .map(m -> m.getStatus().isPreparing()
                        || (m.getStatus() == MatchStatus.RUNNING && !m.isTimerStarted()))
                .orElse(false);
    }

    // While a ranked match is being played, the HUD is told the game is not singleplayer.
    @Redirect(method = "method_1753", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_1542()Z"))
    private boolean mcsrranked$renderTitlesDuringRankedPlay(class_310 client) {
        // This can only turn true into false. With no online match, the original result is kept.
        return client.method_1542()
                && !com.example.mcsrranked.sim.MCSRRankedSimulatorClient.getOnlineMatch()
                        .map(m -> m.getStatus().isPlaying())
                        .orElse(false);
    }

    @Inject(method = "method_1753", at = @At("TAIL"))
    private void mcsrranked$renderLiveMatchHud(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        com.example.mcsrranked.sim.MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (!match.getStatus().isPlaying()) {
                return;
            }
            // When this option flag is set, the live match HUD is skipped, like the vanilla HUD.
            if (client.field_1690.field_1866) {
                return;
            }
            // This is the same screen check as in shouldHideVanillaHud, so both HUDs hide
            // together.
            if (client.field_1755 instanceof RankedScreen && !((RankedScreen) client.field_1755).shouldRenderMatchHud()) {
                return;
            }
            // This is drawn at TAIL, so it sits above the vanilla HUD elements.
            LiveMatchHud.getInstance().render(match, matrices);
        });
    }
}
