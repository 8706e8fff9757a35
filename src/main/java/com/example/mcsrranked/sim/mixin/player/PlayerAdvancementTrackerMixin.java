/*
 * After method_12878 returns, a vanilla advancement that has just been completed is mapped to a
 * MatchSplit and reported. While an online match is running, it goes to the simulator as a
 * p$timeline event. While a race is running, it becomes a RaceTimeline stamped with the run
 * timer's IGT. The two targets are checked separately, so one advancement can feed both.
 */
package com.example.mcsrranked.sim.mixin.player;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.race.RaceTimeline;

import net.minecraft.class_161;
import net.minecraft.class_167;
import net.minecraft.class_2960;
import net.minecraft.class_2985;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The run splits are vanilla advancements: a completed one records the local player's split in the match or race. */
@Mixin(class_2985.class)
public abstract class PlayerAdvancementTrackerMixin {
    @Shadow
    public abstract class_167 method_12882(class_161 advancement);

    @Inject(method = "method_12878", at = @At("RETURN"))
    private void mcsrranked$recordSplit(class_161 advancement, String criterion, CallbackInfoReturnable<Boolean> cir) {
        // Skips calls that returned false and advancements whose progress is not yet done, so a
        // partly granted advancement reports nothing.
        if (!cir.getReturnValue() || !this.method_12882(advancement).method_740()) {
            return;
        }
        class_2960 id = advancement.method_688();
        // The id path with '/' turned into '.' is matched against split type ids:
        // minecraft:story/enter_the_nether gives story.enter_the_nether, which is ENTER_NETHER.
        // Other namespaces and unknown paths give null.
        MatchSplit split = "minecraft".equals(id.method_12836())
                ? MatchSplit.fromString(id.method_12832().replace('/', '.')) : null;
        if (split == null) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (match.getStatus().isPlaying()) {
                LocalRankedSimulator.getInstance().emit("p$timeline", split.name());
            }
        });
        MCSRRankedSimulatorClient.getCurrentRace().ifPresent(race -> {
            if (race.isRunning()) {
                race.getCurrentTimelines().add(new RaceTimeline(split.getType(), race.getRunTimer().getIGT()));
            }
        });
    }
}
