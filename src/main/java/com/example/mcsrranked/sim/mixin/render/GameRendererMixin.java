/*
 * Hooks two methods of net.minecraft.class_757. A cancellable hook at the head of method_3188
 * skips that whole method while a ranked match is being entered or is not yet visible. It checks
 * four things in order: the client's method_18506 result, the WorldCreator singleton, the client's
 * field_1755 screen and then the online match status. The first one that matches cancels. A second
 * hook runs inside method_3192, after its class_437 method_25394 call, and gives a RankedScreen a
 * postRender pass.
 */
package com.example.mcsrranked.sim.mixin.render;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedTransitionOverlay;
import com.example.mcsrranked.sim.gui.screen.match.EmptyRankedScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.world.WorldCreator;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(net.minecraft.class_757.class)
public class GameRendererMixin {
    @Shadow
    @Final
    private net.minecraft.class_310 field_4015;

    @Inject(method = "method_3188", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$hideWorldDuringMatchEntry(
            float tickDelta,
            long limitTime,
            net.minecraft.class_4587 matrixStack,
            CallbackInfo ci) {
        // The client comes from the static accessor, not from field_4015. If it is null, the
        // method runs as usual.
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client == null) {
            return;
        }

        if (client.method_18506() instanceof RankedTransitionOverlay) {
            ci.cancel();
            return;
        }

        WorldCreator worldCreator = WorldCreator.getInstance();
        // Both conditions must hold, so a WorldCreator that is running outside ranked preparation
        // does not cancel anything.
        if (worldCreator.isRunning() && WorldCreator.isRankedMatchPreparingNow()) {
            ci.cancel();
            return;
        }

        if (client.field_1755 instanceof MatchWaitingScreen
                || client.field_1755 instanceof EmptyRankedScreen) {
            ci.cancel();
            return;
        }

        // With no online match the Optional is empty and orElse(false) lets the method run.
        boolean shouldHide = MCSRRankedSimulatorClient.getOnlineMatch()
                .map(GameRendererMixin::shouldHideWorld)
                .orElse(false);
        if (shouldHide) {
            ci.cancel();
        }
    }

    /**
     * Returns true for START_GEN and COUNTDOWN, and for RUNNING until the timer has started. END
     * returns true only when the spectate-at-ends option is off. Any other status, including
     * RUNNING with the timer started, returns false.
     */
    private static boolean shouldHideWorld(OnlineMatch match) {
        if (match.getStatus() == MatchStatus.START_GEN || match.getStatus() == MatchStatus.COUNTDOWN) {
            return true;
        }
        if (match.getStatus() == MatchStatus.RUNNING && !match.isTimerStarted()) {
            return true;
        }
        if (match.getStatus() == MatchStatus.END) {
            return !SimulatorOptions.get().isSpectateAtEnds();
        }
        return false;
    }

    /**
     * shift AFTER runs this hook once method_25394 has returned. CAPTURE_FAILHARD makes the
     * injection fail outright when the captured locals (mouseX, mouseY, window, matrices) do not
     * match the target's locals, so it never skips silently.
     */
    @Inject(method = "method_3192", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_437;" +
            "method_25394(Lnet/minecraft/class_4587;IIF)V", shift = At.Shift.AFTER), locals = LocalCapture.CAPTURE_FAILHARD)
    private void mcsrranked$postRankedOverlays(
            float tickDelta, long startTime, boolean tick, CallbackInfo ci, int mouseX, int mouseY,
            net.minecraft.class_1041 window, net.minecraft.class_4587 matrices) {
        if (field_4015.field_1755 instanceof RankedScreen) {
            ((RankedScreen) field_4015.field_1755).postRender(matrices, mouseX, mouseY);
        }
    }
}
