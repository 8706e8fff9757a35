/*
 * Draws the in-match HUD on each render call. It filters the match's non-spectator players by the
 * HUD progress filter, can narrow them to the one with the greatest progress, and builds one text
 * line each. It then draws a translucent backing box and the rows under a scaled matrix. Options
 * are read from SimulatorOptions on every call, so changes apply on the next frame. Both progress
 * and row text come from the latest split in each player's PlayLog.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * In-match HUD: one row per player (status icon, nickname, latest split and its time), laid out by the
 * HUD options (position, scale, opacity, filters).
 */
public final class LiveMatchHud {
    private static final LiveMatchHud INSTANCE = new LiveMatchHud();
    private static final int ROW_HEIGHT = 11;

    private LiveMatchHud() {
    }

    public static LiveMatchHud getInstance() {
        return INSTANCE;
    }

    public void render(OnlineMatch match, class_4587 matrices) {
        SimulatorOptions opt = SimulatorOptions.get();
        // Opacity 0..1 becomes alpha 0..255, and the HUD is skipped below 4; opacity 0.01, for
        // example, gives alpha 2.
        int alpha = (int) (opt.getInfoGuiOpacity() * 255f);
        if (!opt.isToggleInfoGui() || alpha < 4) {
            return;
        }
        boolean pace = opt.isShowHudPlayerPace();
        SimulatorOptions.HudProgressFilter filter = opt.getShowHudProgress();
        List<OnlinePlayer> rows = new ArrayList<>();
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            if (filter.hideSelf() && player.isMe()) {
                continue;
            }
            // inPlayOnly applies only when pace is shown; hideSelf applies either way.
            if (pace && filter.inPlayOnly() && player.getStatus() != PlayerStatus.ONLINE) {
                continue;
            }
            rows.add(player);
        }
        if (pace && filter.fastestOnly() && !rows.isEmpty()) {
            // Keeps only the row with the highest progress score.
            rows = List.of(rows.stream().max(Comparator.comparing((OnlinePlayer p) -> progress(match, p))).get());
        }

        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;
        float scale = opt.getInfoGuiScale();
        int width = 0;
        List<class_2561> lines = new ArrayList<>();
        for (OnlinePlayer player : rows) {
            class_2561 line = this.rowText(match, player, pace);
            lines.add(line);
            // Width is the widest line, plus 8 px for the status icon when icons are shown.
            width = Math.max(width, textRenderer.method_27525(line) + (opt.isShowHudStatusIcon() ? 8 : 0));
        }
        // Position options are fractions of the scaled window, divided by scale because drawing
        // happens after scalef. For example, 0.5 on a 400-wide window at scale 2 gives x 100,
        // which lands at 200 once scaled.
        int x = (int) (opt.getInfoGuiPositionX() * client.method_22683().method_4486() / scale);
        int y = (int) (opt.getInfoGuiPositionY() * client.method_22683().method_4502() / scale);

        RenderSystem.pushMatrix();
        RenderSystem.scalef(scale, scale, 1);
        RenderSystem.enableBlend();
        // The box has 2 px of padding around the rows; alpha/2 in the top byte with zero RGB makes
        // it black at half the text's opacity.
        class_332.method_25294(matrices, x, y, x + width + 4, y + lines.size() * ROW_HEIGHT + 2, (alpha / 2) << 24);
        for (int i = 0; i < lines.size(); i++) {
            int rowX = x + 2;
            int rowY = y + 2 + i * ROW_HEIGHT;
            if (opt.isShowHudStatusIcon()) {
                // A 6x6 square in the status colour, after which the text moves right by 8.
                class_332.method_25294(matrices, rowX, rowY + 1, rowX + 6, rowY + 7, (alpha << 24) | statusColor(rows.get(i).getStatus()));
                rowX += 8;
            }
            textRenderer.method_27517(matrices, lines.get(i), rowX, rowY, (alpha << 24) | 0xFFFFFF);
        }
        RenderSystem.disableBlend();
        // Pops the matrix pushed above, so drawing after this is unscaled.
        RenderSystem.popMatrix();
    }

    private class_2561 rowText(OnlineMatch match, OnlinePlayer player, boolean pace) {
        Map.Entry<MatchSplit, Long> latest = latestSplit(match, player);
        // Without pace, or before any split exists, the row shows only the nickname.
        if (!pace || latest == null) {
            return new class_2585(player.getNickname());
        }
        // The split type is a translation key, and its time is formatted by TimeFormatUtils.
        return new class_2585(player.getNickname() + "  ").method_10852(new class_2588(latest.getKey().getType()))
                .method_27693(" " + TimeFormatUtils.timeToStringFormat(latest.getValue()));
    }

    /** Furthest split first, then the earlier time. */
    private static long progress(OnlineMatch match, OnlinePlayer player) {
        Map.Entry<MatchSplit, Long> latest = latestSplit(match, player);
        // Offline, forfeited or splitless players score Long.MIN_VALUE. Otherwise the score is
        // ordinal times 1e11 minus the time, so a later split outranks an earlier one and a lower
        // time wins within a split. For example, ordinal 2 at 90000 gives 199999910000, while
        // ordinal 1 at 1000 gives 99999999000.
        return latest == null || !player.getStatus().isOnline() || player.getStatus() == PlayerStatus.FORFEIT ? Long.MIN_VALUE : latest.getKey().ordinal() * 100_000_000_000L - latest.getValue();
    }

    private static Map.Entry<MatchSplit, Long> latestSplit(OnlineMatch match, OnlinePlayer player) {
        PlayLog log = match.getPlayLog(player.getUUID());
        if (log == null) {
            return null;
        }
        // Latest means the split with the highest recorded time, not the highest MatchSplit order;
        // an empty split map gives null.
        return log.getSplits().entrySet().stream().max(Map.Entry.comparingByValue()).orElse(null);
    }

    /**
     * Any status not listed falls through to grey.
     */
    private static int statusColor(PlayerStatus status) {
        switch (status) {
            case ONLINE:
                return 0x55FF55;
            case COMPLETE:
                return 0xFFAA00;
            case FORFEIT:
            case LEAVE:
                return 0xFF5555;
            default:
                return 0xAAAAAA;
        }
    }
}
