/*
 * Static helpers that build a player's tier-coloured nickname and a grey "Elo (#rank)" line, then
 * draw them with the client's text renderer. Ranks are kept in a concurrent map keyed by player
 * UUID. refreshDisplayEloRank fills or clears an entry, and resolveDisplayEloRank reads it back
 * for renderEloText, so a rank appears only after a refresh. The nickname colour and its hover
 * tooltip both come from the tier of the player's current Elo.
 */
package com.example.mcsrranked.sim.gui.util;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.local.LeaderboardRankService;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerTier;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;

/** Nickname and Elo drawing shared by the match screens. */
public final class BasePlayerRender {
    /**
     * A missing key means no known rank. Stored values are always positive, since refresh only
     * puts ranks above 0.
     */
    private static final Map<UUID, Integer> DISPLAY_RANKS = new ConcurrentHashMap<>();

    private BasePlayerRender() {
    }

    /** Recomputes the leaderboard rank shown next to the player's Elo. */
    public static void refreshDisplayEloRank(OnlinePlayer player) {
        // A positive rank carried by the player wins. Otherwise the cached leaderboard is asked;
        // with no cache it returns 0 and starts a background load. So the first refresh can clear
        // the entry, and a later refresh fills it once the board is loaded.
        int rank = player.getEloRank() > 0 ? player.getEloRank() : LeaderboardRankService.resolveRankFromCache(player.getElo());
        if (rank > 0) {
            DISPLAY_RANKS.put(player.getUUID(), rank);
        } else {
            DISPLAY_RANKS.remove(player.getUUID());
        }
    }

    /** The cached rank, or null when unknown. */
    public static Integer resolveDisplayEloRank(OnlinePlayer player) {
        return DISPLAY_RANKS.get(player.getUUID());
    }

    public static int getNicknameWidth(OnlinePlayer player) {
        return textRenderer().method_27525(nicknameText(player));
    }

    public static void renderNickname(class_4587 matrices, int x, int y, OnlinePlayer player, RankedScreen screen, int mouseX, int mouseY) {
        class_2561 text = nicknameText(player);
        textRenderer().method_27517(matrices, text, x, y, 0xFFFFFF);
        // The hover box is the nickname's width and 9 px tall, one text line. Inside it, the tier
        // name is shown as a tooltip.
        if (mouseX >= x && mouseX < x + getNicknameWidth(player) && mouseY >= y && mouseY < y + 9) {
            screen.method_25424(matrices, PlayerTier.fromScore(player.getElo()).getText(), mouseX, mouseY);
        }
    }

    public static void renderEloText(class_4587 matrices, int x, int y, int elo, Integer rank) {
        textRenderer().method_27517(matrices, eloText(elo, rank), x, y, 0xFFFFFF);
    }

    public static int getEloTextWidth(int elo, Integer rank) {
        return textRenderer().method_27525(eloText(elo, rank));
    }

    private static class_2561 nicknameText(OnlinePlayer player) {
        return new class_2585(player.getNickname()).method_27692(PlayerTier.fromScore(player.getElo()).getFormatting());
    }

    private static class_2561 eloText(int elo, Integer rank) {
        // For example, elo 1520 with rank 42 gives "1520 Elo (#42)", and a null rank gives just
        // "1520 Elo".
        String text = elo + " Elo" + (rank != null ? " (#" + rank + ")" : "");
        return new class_2585(text).method_27692(class_124.field_1080);
    }

    private static class_327 textRenderer() {
        return class_310.method_1551().field_1772;
    }
}
