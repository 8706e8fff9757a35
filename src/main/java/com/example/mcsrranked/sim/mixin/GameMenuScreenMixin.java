/*
 * Hooks the end of the game menu's injected method, after the menu's own buttons exist, and adds
 * buttons through ScreenInvoker. The match and the race are read once, when the menu is built, and
 * the click handlers use those captured values.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.screen.MatchBattleScreen;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a match is playing, the game menu gets a button to the match screen (forfeit and votes); while a weekly race
 * is played, a Reset button that restarts its run.
 */
@Mixin(class_433.class)
public abstract class GameMenuScreenMixin {
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void mcsrranked$addMatchButton(CallbackInfo ci) {
        // The match button opens MatchBattleScreen with the menu as its first argument and with
        // the type and queue of the match read here.
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (!match.getStatus().isPlaying()) {
                return;
            }
            // The cast to the screen type works because the mixin targets class_433. x =
            // field_22789 / 2 - 102 with width 204 centers the button on field_22789 / 2; for
            // example, 400 gives a button from 98 to 302.
            class_437 screen = (class_437) (Object) this;
            ((ScreenInvoker) screen).invokeAddButton(new class_4185(
                    screen.field_22789 / 2 - 102, screen.field_22790 / 4 + 128,
                    204, 20,
                    new class_2588("projectelo.button.ranked_match"),
                    button -> class_310.method_1551().method_1507(
                            new MatchBattleScreen(screen, match.getType(), null, match.getQueue()))));
        });
        // The race button is added only when the race reports playing, sits at the same position
        // as the match button, and resets the world through WorldCreator.
        MCSRRankedSimulatorClient.getCurrentRace().filter(WeeklyRace::isPlaying).ifPresent(race -> {
            class_437 screen = (class_437) (Object) this;
            ((ScreenInvoker) screen).invokeAddButton(new class_4185(
                    screen.field_22789 / 2 - 102, screen.field_22790 / 4 + 128,
                    204, 20,
                    new class_2588("projectelo.button.reset"),
                    button -> WorldCreator.getInstance().resetWorld()));
        });
    }
}
