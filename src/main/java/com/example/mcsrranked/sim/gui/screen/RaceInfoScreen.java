/*
 * Shows the race for one week from WeeklyRaceCache, loaded again at each layout. The Play and
 * Practice buttons pass the loaded race to SimRaceWorldStarter. Render reads the race without a
 * null check, so it needs a layout to have run first.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.local.WeeklyRaceCache;
import com.example.mcsrranked.sim.world.SimRaceWorldStarter;

import java.text.SimpleDateFormat;

import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/** A week's race: end date, leaderboard and own best, with Play and Practice. */
public class RaceInfoScreen extends RankedScreen {
    /**
     * At most this many leaderboard rows are drawn.
     */
    private static final int SHOWN_RECORDS = 10;
    private final int weekId;
    private MockWeeklyRaceData.RaceInfo raceInfo;

    public RaceInfoScreen(class_437 parent, int weekId) {
        super(parent, new class_2588("projectelo.title.weekly_race", weekId));
        this.weekId = weekId;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Loaded on every layout, so a resize also reads the cache again.
        this.raceInfo = WeeklyRaceCache.load(this.weekId);
        int y = this.field_22790 - 28;
        // The second argument is false for Play and true for Practice; both pass null as the
        // third.
        this.method_25411(new class_4185(this.field_22789 / 2 - 154, y, 100, 20, new class_2588("projectelo.button.play"),
                b -> SimRaceWorldStarter.startFromRaceInfo(this.raceInfo, false, null)));
        this.method_25411(new class_4185(this.field_22789 / 2 - 50, y, 100, 20, new class_2588("projectelo.button.practice"),
                b -> SimRaceWorldStarter.startFromRaceInfo(this.raceInfo, true, null)));
        this.method_25411(new class_4185(this.field_22789 / 2 + 54, y, 100, 20, RankedScreenTexts.BACK.text(), b -> this.close()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        this.drawCenteredTextWithShadow(matrices, this.field_22785, this.field_22789 / 2, 12, 0xFFFFFF);
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.race_ends",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(this.raceInfo.endDate)), this.field_22789 / 2, 26, 0xAAAAAA);
        int y = 46;
        // Draws min(size, 10) rows, 11 pixels apart: 10 rows end at y = 156, which puts the
        // personal best at 164.
        for (int i = 0; i < this.raceInfo.leaderboard.size() && i < SHOWN_RECORDS; i++) {
            MockWeeklyRaceData.Record record = this.raceInfo.leaderboard.get(i);
            // Ranks count from 1, and the local player's row is drawn in yellow.
            this.drawCenteredTextWithShadow(matrices, new class_2585((i + 1) + ". " + record.player.getNickname() + "  "
                    + TimeFormatUtils.timeToStringFormat(record.timeMs)), this.field_22789 / 2, y, record.player.isMe() ? 0xFFFF55 : 0xFFFFFF);
            y += 11;
        }
        // With no user record, "-" is shown.
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.personal_best").method_27693(": "
                + (this.raceInfo.user != null ? TimeFormatUtils.timeToStringFormat(this.raceInfo.user.timeMs) : "-")), this.field_22789 / 2, y + 8, 0x55FF55);
        super.method_25394(matrices, mouseX, mouseY, delta);
    }
}
