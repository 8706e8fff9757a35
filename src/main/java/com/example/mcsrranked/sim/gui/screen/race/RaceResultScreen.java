/*
 * End-of-race screen for a weekly race. It shows the title in green bold, the final time formatted
 * by TimeFormatUtils, and a status line from the race result, which turns green once the result
 * reports done. Each screen tick also advances the result's own tick. The Done button stops the
 * world and closes the screen, but both Done and Esc stay disabled until markEnd sets ended.
 * markEnd may run before or after init, so both places copy the flag onto the button.
 */
package com.example.mcsrranked.sim.gui.screen.race;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.screen.RaceInfoScreen;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.model.race.WeeklyRaceResult;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

/** A finished weekly race: final time and submit status; Done becomes available after {@link #markEnd()}. */
public class RaceResultScreen extends RankedScreen {
    private final WeeklyRace race;
    private class_4185 doneButton;
    private boolean ended;

    public RaceResultScreen(RaceInfoScreen parent, WeeklyRace race) {
        super(parent, new class_2588("projectelo.title.completed"));
        this.race = race;
    }

    public void markEnd() {
        this.ended = true;
        // Before init the button does not exist yet; init then applies the ended flag itself.
        if (this.doneButton != null) {
            this.doneButton.field_22763 = true;
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.doneButton = this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 - 40, 200, 20, RankedScreenTexts.DONE.text(), b -> {
            // The world is stopped before closing, and close returns to the RaceInfoScreen given
            // as parent.
            WorldCreator.getInstance().stopWorld();
            this.close();
        }));
        // Every init builds a new button, so its active state is restored from ended each time the
        // screen is laid out again.
        this.doneButton.field_22763 = this.ended;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.race.getResult().tick();
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        WeeklyRaceResult result = this.race.getResult();
        this.drawCenteredTextWithShadow(matrices, this.field_22785.method_27662().method_27695(class_124.field_1060, class_124.field_1067), this.field_22789 / 2, this.field_22790 / 2 - 40, 0xFFFFFF);
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.match.final_time").method_27693(": ")
                .method_10852(new class_2585(TimeFormatUtils.timeToStringFormat(result.getFinalTime())).method_27692(class_124.field_1065)), this.field_22789 / 2, this.field_22790 / 2 - 20, 0xFFFFFF);
        // The status colour is 0x55FF55 (green) once the result is done and 0xAAAAAA (grey) while
        // it is still pending.
        this.drawCenteredTextWithShadow(matrices, new class_2588(result.getStatusKey()), this.field_22789 / 2, this.field_22790 / 2, result.isDone() ? 0x55FF55 : 0xAAAAAA);
        super.method_25394(matrices, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25422() {
        // Esc closes the screen only after markEnd, the same gate that enables Done.
        return this.ended;
    }
}
