/*
 * Replaces screen changes on the class_634 handler so that a ranked match still preparing shows
 * MatchWaitingScreen instead of the vanilla loading screen. During method_11120 one redirect swaps
 * the loading screen. A RETURN hook then repeats the same check and passes the client to
 * RankedOuterEndSpawnService. During method_11157 a second redirect drops the screen change while
 * the waiting screen is open. All three read the same online-match state, so the waiting screen
 * stays until preparation ends.
 */
package com.example.mcsrranked.sim.mixin.player;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.local.RankedOuterEndSpawnService;
import com.example.mcsrranked.sim.world.WorldCreator;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(net.minecraft.class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {
    /**
     * Shadowed class_310 of this handler, used by the RETURN hook, which receives no redirected
     * arguments.
     */
    @Shadow
    @Final
    private net.minecraft.class_310 field_3690;

    @Redirect(method = "method_11120", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;" +
            "method_1507(Lnet/minecraft/class_437;)V"))
    private void mcsrranked$redirectLoadingScreenOnGameJoin(net.minecraft.class_310 mc,
            net.minecraft.class_437 screen) {
        // Any screen that is not the vanilla loading screen passes through unchanged to the
        // original call.
        if (mc != null && screen != null && WorldCreator.isVanillaLoadingScreen(screen)) {
            // No online match counts as not preparing.
            boolean prepareMatch = MCSRRankedSimulatorClient.getOnlineMatch()
                    .map(WorldCreator::isRankedMatchPreparingPublic)
                    .orElse(false);
            if (prepareMatch) {
                // An already open waiting screen is kept rather than replaced by a new instance.
                if (!(mc.field_1755 instanceof MatchWaitingScreen)) {
                    mc.method_1507(new MatchWaitingScreen());
                }
                return;
            }
        }
        mc.method_1507(screen);
    }

    /** The first position packet closes the terrain screen; the waiting screen stays while the match prepares. */
    @Redirect(method = "method_11157", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;" +
            "method_1507(Lnet/minecraft/class_437;)V"))
    private void mcsrranked$keepMatchWaitingScreenOnPositionLook(net.minecraft.class_310 mc,
            net.minecraft.class_437 screen) {
        // The screen change is dropped only when both the waiting screen is open and the match is
        // still preparing; in every other case it passes through.
        if (mc.field_1755 instanceof MatchWaitingScreen && MCSRRankedSimulatorClient.getOnlineMatch()
                .map(WorldCreator::isRankedMatchPreparingPublic)
                .orElse(false)) {
            return;
        }
        mc.method_1507(screen);
    }

    @Inject(method = "method_11120", at = @At("RETURN"))
    private void mcsrranked$afterGameJoin(net.minecraft.class_2678 packet, CallbackInfo ci) {
        // Checks for the waiting screen again once method_11120 has returned, then hands the
        // client to the spawn service.
        this.mcsrranked$ensureMatchWaitingScreen();
        RankedOuterEndSpawnService.applyIfNeeded(this.field_3690);
    }

    private void mcsrranked$ensureMatchWaitingScreen() {
        if (this.field_3690 == null) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (!WorldCreator.isRankedMatchPreparingPublic(match)) {
                return;
            }
            if (!(this.field_3690.field_1755 instanceof MatchWaitingScreen)) {
                this.field_3690.method_1507(new MatchWaitingScreen());
            }
        });
    }
}
