/*
 * Lists the players of a finished match as rows below the top of the screen. Each row shows an 8
 * px head, the nickname, a translated status, and the signed Elo change taken from the match
 * result. updatePlayerList copies the given players and moves the winner to the front. Rendering
 * rereads the match result every frame to find each player's change, so a row shows no change
 * until the result contains one.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.model.OnlineEloChange;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4587;

/** Participants of a finished private match: head, nickname, status and Elo change, winner first. */
public class MatchResultMemberListWidget implements class_364 {
    /**
     * Vertical step between rows, which start at y 60 and are drawn 100 px left of center.
     */
    private static final int ROW_HEIGHT = 14;
    private final class_310 client;
    private final RankedScreen screen;
    private final OnlineMatch match;
    private final List<OnlinePlayer> players = new ArrayList<>();

    public MatchResultMemberListWidget(class_310 client, RankedScreen screen, OnlineMatch match) {
        this.client = client;
        this.screen = screen;
        this.match = match;
    }

    public void updatePlayerList(List<OnlinePlayer> players) {
        this.players.clear();
        this.players.addAll(players);
        if (this.match.getResult() != null && this.match.getResult().getWinner() != null) {
            // Sorting on a boolean puts false, the winner, before true. List.sort is stable, so
            // the other players keep their given order.
            this.players.sort(Comparator.comparing(p -> !p.getUUID().equals(this.match.getResult().getWinner())));
        }
    }

    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        int x = this.screen.field_22789 / 2 - 100;
        int y = 60;
        for (OnlinePlayer player : this.players) {
            // The head is drawn from the display UUID, while the Elo change is matched by getUUID.
            RenderUtils.renderPlayerHead(player.getDisplayUUID(), matrices, x, y, 8, 8);
            this.client.field_1772.method_27517(matrices, new class_2585(player.getNickname()), x + 12, y, 0xFFFFFF);
            // The status key is the enum name lower-cased with the root locale, so the key does
            // not depend on the system language.
            this.client.field_1772.method_27517(matrices, new class_2588("projectelo.player_status." + player.getStatus().name().toLowerCase(Locale.ROOT))
                    .method_27692(class_124.field_1080), x + 110, y, 0xFFFFFF);
            OnlineEloChange change = this.eloChange(player);
            if (change != null) {
                // The change is new minus old. For example, 1500 to 1480 gives -20 in red, and no
                // change shows as +0 in green.
                int diff = change.getNewElo() - change.getOldElo();
                this.client.field_1772.method_27517(matrices, new class_2585((diff >= 0 ? "+" : "") + diff)
                        .method_27692(diff >= 0 ? class_124.field_1060 : class_124.field_1061), x + 175, y, 0xFFFFFF);
            }
            y += ROW_HEIGHT;
        }
    }

    private OnlineEloChange eloChange(OnlinePlayer player) {
        if (this.match.getResult() == null) {
            return null;
        }
        // Linear search: the first change with the same UUID is returned, or null if none matches.
        for (OnlineEloChange change : this.match.getResult().getEloChanges()) {
            if (change.getUuid().equals(player.getUUID())) {
                return change;
            }
        }
        return null;
    }
}
