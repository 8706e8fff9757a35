/*
 * Holds the ranked menu's buttons in a 200-wide column in the middle of the screen, with pairs of
 * 98-wide buttons and 4-pixel gaps. Ranked and Casual send a queue event and then open the battle
 * screen with the current queue. The other buttons open their own screens with this one as the
 * parent.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.model.MatchType;

import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

/** The ranked menu: queues, private room, weekly race, profile and options. */
public class RankedMainScreen extends RankedScreen {
    /**
     * A second name for GuiIdentifiers.ICON.
     */
    public static final class_2960 ICON_TEXTURE = GuiIdentifiers.ICON;

    public RankedMainScreen() {
        // No parent is given.
        super(null, new class_2588("projectelo.title.ranked"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int x = this.field_22789 / 2 - 100;
        int y = this.field_22790 / 4 + 24;
        this.method_25411(new class_4185(x, y, 98, 20, new class_2588("projectelo.button.ranked"), b -> this.queue(MatchType.RANKED)));
        this.method_25411(new class_4185(x + 102, y, 98, 20, new class_2588("projectelo.button.casual"), b -> this.queue(MatchType.CASUAL)));
        this.method_25411(new class_4185(x, y + 24, 200, 20, new class_2588("projectelo.button.private_room"),
                b -> this.openScreen(new MatchRoomScreen(this, null, false))));
        this.method_25411(new class_4185(x, y + 48, 200, 20, new class_2588("projectelo.button.weekly_race"),
                b -> this.openScreen(new RaceInfoScreen(this, MockWeeklyRaceData.currentWeekId()))));
        this.method_25411(new class_4185(x, y + 72, 98, 20, new class_2588("projectelo.button.profile"), b -> this.openScreen(new UserProfileScreen(this))));
        this.method_25411(new class_4185(x + 102, y + 72, 98, 20, new class_2588("projectelo.button.options"), b -> this.openScreen(new RankedOptionsScreen(this))));
        // Back sits 36 pixels below the last row instead of 24, which sets it apart.
        this.method_25411(new class_4185(x, y + 108, 200, 20, RankedScreenTexts.BACK.text(), b -> this.close()));
    }

    private void queue(MatchType type) {
        // The event goes out before the current queue is read; an empty queue passes null, and the
        // battle screen then shows only its title and Cancel.
        LocalRankedSimulator.getInstance().emit("p$queue", type.getID());
        this.openScreen(new MatchBattleScreen(this, type, null, MCSRRankedSimulatorClient.getCurrentQueue().orElse(null)));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        this.drawCenteredTextWithShadow(matrices, this.field_22785, this.field_22789 / 2, this.field_22790 / 4 - 10, 0xFFFFFF);
        // The name and Elo line is drawn only when LOCAL_PLAYER is set.
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            this.drawCenteredTextWithShadow(matrices, new class_2585(MCSRRankedSimulatorClient.LOCAL_PLAYER.getNickname() + " - "
                    + MCSRRankedSimulatorClient.LOCAL_PLAYER.getElo() + " Elo"), this.field_22789 / 2, this.field_22790 / 4 + 4, 0xAAAAAA);
        }
        super.method_25394(matrices, mouseX, mouseY, delta);
    }
}
