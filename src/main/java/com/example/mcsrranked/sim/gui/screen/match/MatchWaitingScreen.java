/*
 * Shows the screen a player sits on before a simulated match starts. Each frame it reads the
 * current online match from MCSRRankedSimulatorClient and draws, in order: a background (seed-type
 * art when allowed), a dark overlay, either an idle message or a countdown, an opponent panel, a
 * chat widget and a random tip. On every tick it passes the match and client to
 * MatchBeginHelper.tryBegin. The static listeners, registered once through initListener, react to
 * LocalRankedSimulator pause events by pushing or popping a MatchPauseScreen. onTimeline turns
 * split payloads into updates on the same shared match.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.world.MatchBeginHelper;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5348;

public class MatchWaitingScreen extends RankedScreen {
    /**
     * Static, so repeated initListener calls never register the pause handlers a second time.
     */
    private static boolean listenerInitialized = false;
    /**
     * Tip keys run from projectelo.tip_message.0 to projectelo.tip_message.47, matching nextInt's
     * exclusive bound.
     */
    private static final int TIP_MESSAGE_COUNT = 48;
    private MatchChatWidget matchChatWidget;
    private final int tipIndex;

    public MatchWaitingScreen() {
        super(null, new class_2588("projectelo.title.match_waiting"));
        // Picked once per screen instance, so the tip stays the same across frames instead of
        // changing each render.
        this.tipIndex = new Random().nextInt(TIP_MESSAGE_COUNT);
    }

    /**
     * Hooks the m$pause and m$unpause events of the shared simulator instance; the flag is set
     * before registering, so only the first call does any work.
     */
    public static void initListener() {
        if (listenerInitialized) {
            return;
        }
        listenerInitialized = true;

        final LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
        sim.on("m$pause", MatchWaitingScreen::onPause);
        sim.on("m$unpause", payload -> onUnpause());
    }

    private static void onPause(SocketPayload payload) {
        final class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // The screen change is deferred with client.execute so it runs on the client's executor.
        // The instanceof check keeps a second pause screen from stacking, and the current screen
        // is kept as the parent for unpause to restore.
        client.execute(() -> {
            if (!(client.field_1755 instanceof MatchPauseScreen)) {
                client.method_1507(new MatchPauseScreen(client.field_1755));
            }
        });
    }

    private static void onUnpause() {
        final class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> {
            // Only a pause screen is replaced; any other screen is left alone, and the restored
            // parent may be whatever was showing when the pause arrived.
            if (client.field_1755 instanceof MatchPauseScreen) {
                class_437 parent = ((MatchPauseScreen) client.field_1755).getParent();
                client.method_1507(parent);
            }
        });
    }

    /**
     * Reads the payload fields in order: player UUID, split name (default STARTED), time (default
     * 0) and progress (default -1, meaning no progress update). For example, a payload holding
     * only a UUID records STARTED at time 0 and leaves world-gen progress untouched. Any
     * IllegalArgumentException raised in the try block, such as one from UUID.fromString on a
     * malformed string, drops the update silently.
     */
    public static void onTimeline(SocketPayload payload) {
        if (payload == null || !payload.hasNext()) {
            return;
        }
        String uuidStr = payload.getNextString();
        String splitName = payload.hasNext() ? payload.getNextString() : MatchSplit.STARTED.name();
        long time = payload.hasNext() ? payload.getNextLong() : 0L;
        int progress = payload.hasNext() ? payload.getNextInteger() : -1;
        try {
            final UUID uuid = UUID.fromString(uuidStr);
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                match.updateSplit(uuid, MatchSplit.byName(splitName), time);
                if (progress >= 0) {
                    match.updateWorldGenProgress(uuid, progress);
                }
            });
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        if (this.field_22787 != null) {
            this.field_22787.field_1774.method_1462(true);
        }

        // Sets every other player's world generation to 100. The local player is set to 100 only
        // while the status is START_GEN.
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            for (OnlinePlayer player : match.getPlayers()) {
                if (!player.isMe()) {
                    match.updateWorldGenProgress(player.getUUID(), 100);
                }
            }
            if (match.getStatus() == MatchStatus.START_GEN) {
                if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
                    match.updateWorldGenProgress(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID(), 100);
                }
            }
        });

        // Places the chat at x 10, 25 pixels above the bottom, with width 35% of the screen; a
        // width of 854 gives 854/2*0.7 = 298.9, truncated to 298.
        this.matchChatWidget = this.method_25429(new MatchChatWidget(
                this.field_22793,
                10, this.field_22790 - 25,
                (int) (this.field_22789 / 2f * 0.7f),
                this));
        this.method_20085(this.matchChatWidget);
    }

    @Override
    public void method_25393() {
        super.method_25393();

        if (this.matchChatWidget != null) {
            this.matchChatWidget.method_1865();
        }

        // Runs on every tick, so the attempt to begin the match repeats until the helper acts on
        // it.
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (this.field_22787 != null) {
                MatchBeginHelper.tryBegin(match, this.field_22787);
            }
        });
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public boolean shouldRenderMatchHud() {
        // The waiting screen draws its own opponent panel, so the match HUD is suppressed.
        return false;
    }

    @Override
    public void method_25394(class_4587 ms, int mouseX, int mouseY, float delta) {
        if (this.field_22787 == null) {
            return;
        }

        OnlineMatch onlineMatch = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        // With no match there is nothing to show, so the screen is filled opaque black and the
        // rest is skipped.
        if (onlineMatch == null) {
            class_332.method_25294(ms, 0, 0, this.field_22789, this.field_22790, 0xFF000000);
            return;
        }
        final long currentTime = System.currentTimeMillis();
        // The time stored for RUNNING is the scheduled start; null means no countdown yet.
        final Long startTime = onlineMatch.getEachTime(MatchStatus.RUNNING);
        // The seed type is shown only when the match flag enables it, the type is known, casual
        // matches have the user option on, and either a start time exists or generation has
        // started.
        final boolean showSeedType = onlineMatch.getOption().getFlag().isEnableFlag(MatchFlag.Type.DISPLAY_SEED_TYPE)
                && onlineMatch.getCurrentSeedType() != OverworldSeedType.UNKNOWN
                && (onlineMatch.getType() != MatchType.CASUAL || SimulatorOptions.get().isSeedTypeDisplayCasual())
                && (startTime != null || onlineMatch.getStatus() == MatchStatus.START_GEN);

        // dirt background
        this.method_25433(ms, 0);
        if (showSeedType) {
            onlineMatch.getCurrentSeedType().renderBackground(ms, this.field_22789, this.field_22790);
        } else {
            this.renderSpecialBackground(ms);
        }
        // darken the background
        RenderSystem.enableBlend();
        // Blend is enabled so the 0x78 alpha lets the background show through dimmed.
        this.method_25294(ms, 0, 0, this.field_22789, this.field_22790, 0x78000000);
        RenderSystem.disableBlend();

        super.method_25394(ms, mouseX, mouseY, delta);

        if (showSeedType) {
            this.drawCenteredTextWithShadow(ms,
                    new class_2588("projectelo.text.seed_type"),
                    this.field_22789 / 2, 4, 0xFFFFFF);
            RenderSystem.pushMatrix();
            RenderSystem.scalef(1.5F, 1.5F, 1);
            final class_2561 seedLabel = onlineMatch.getCurrentSeedType().getText();
            // Under the 1.5 scale, width/3 lands near the screen centre. The 11 covers the 8-pixel
            // icon plus a 3-pixel gap, so icon and label are centred together; a 900-wide screen
            // with a 60-pixel label gives 300 - 35 = 265.
            final int xOffset = this.field_22789 / 3 - (this.field_22793.method_27525(seedLabel) + 11) / 2;
            onlineMatch.getCurrentSeedType().renderIcon(ms, xOffset, 10, 8, 8);
            this.drawTextWithShadow(ms, this.field_22793,
                    seedLabel,
                    xOffset + 11, 10, 0xFFFFFF);
            RenderSystem.popMatrix();
        }

        if (startTime == null) {
            RenderSystem.pushMatrix();
            // At 2x scale, width/4 and height/4 in scaled space are the screen centre.
            RenderSystem.scalef(2F, 2F, 1);
            this.drawCenteredTextWithShadow(ms,
                    new class_2588("projectelo.text.roommessage.idle"),
                    this.field_22789 / 4, this.field_22790 / 4 - 5, 0xFFFFFF);
            RenderSystem.popMatrix();

            // The loading text appears only while the local world creator is running and the
            // client has not yet joined.
            if (this.isLocalWorldBootstrapping(onlineMatch)) {
                this.renderLoadingText(ms, this.field_22789 / 2, this.field_22790 / 4 + 28);
            }
        } else {
            RenderSystem.pushMatrix();
            RenderSystem.scalef(4F, 4F, 1);
            // Integer division truncates toward zero, so 2300 ms left shows 2+1 = 3, and -500 ms
            // shows 1. Only at -1000 ms or later does it reach 0; the max keeps later values from
            // going negative.
            final long remain = Math.max(0, (startTime - currentTime) / 1000 + 1);
            this.drawCenteredTextWithShadow(ms,
                    new class_2585(String.valueOf(remain)),
                    this.field_22789 / 8, this.field_22790 / 8 - 5, 0xFFFFFF);
            RenderSystem.popMatrix();
        }

        OnlinePlayer targetPlayer = this.resolveTargetPlayer(onlineMatch);
        if (targetPlayer != null) {
            this.renderOpponent(ms, onlineMatch, targetPlayer, mouseX, mouseY);
        }

        if (this.matchChatWidget != null) {
            this.matchChatWidget.method_25394(ms, mouseX, mouseY, delta);
        }

        if (onlineMatch.getType() != MatchType.PRIVATE) {
            this.drawCenteredTextWithShadow(ms,
                    new class_2588("projectelo.tip_message.title").method_27692(class_124.field_1054),
                    this.field_22789 / 2, 32, 0xFFFFFF);
            int row = 0;
            final class_2561 tip = new class_2588("projectelo.tip_message." + this.tipIndex);
            // Wraps the tip to 75% of the screen width and centres each wrapped line, 10 pixels
            // apart from y 42.
            for (class_5348 line : this.field_22793.method_1728(tip, (int) (this.field_22789 * 0.75f))) {
                final int lineWidth = this.field_22793.method_27525(line);
                this.field_22793.method_27517(ms, line, this.field_22789 / 2 - lineWidth / 2, 42 + (row++) * 10, 0xFFFFFF);
            }
        }
    }

    private boolean isLocalWorldBootstrapping(OnlineMatch match) {
        if (match.getStatus() != MatchStatus.START_GEN) {
            return false;
        }
        WorldCreator creator = WorldCreator.getInstance();
        return creator.isRunning() && !creator.isClientJoined();
    }

    private OnlinePlayer resolveTargetPlayer(OnlineMatch onlineMatch) {
        // Outside private matches the opponent is the first player who is not the local one, or
        // null if there is none.
        if (onlineMatch.getType() != MatchType.PRIVATE) {
            for (OnlinePlayer player : onlineMatch.getPlayers()) {
                if (!player.isMe()) {
                    return player;
                }
            }
            return null;
        }

        List<Map.Entry<OnlinePlayer, PlayLog>> progresses = onlineMatch.getWorldGeneratingPlayers();
        if (progresses.isEmpty()) {
            return null;
        }

        // In private matches the shown player cycles through the world-generating players every
        // 1.5 seconds; with three entries at 4500 ms, 3 % 3 picks index 0.
        return progresses.get((int) (System.currentTimeMillis() / 1500) % progresses.size()).getKey();
    }

    private void renderOpponent(class_4587 ms, OnlineMatch onlineMatch, OnlinePlayer targetPlayer, int mouseX, int mouseY) {
        final int nicknameWidth = BasePlayerRender.getNicknameWidth(targetPlayer);

        final float scale = onlineMatch.getType() != MatchType.PRIVATE ? 1.5f : 1.0f;
        // Positions are divided by the scale so that after scaling, the nickname ends 20 scaled
        // pixels from the right edge and sits 40 screen pixels below the middle.
        int xPos = (int) (this.field_22789 / scale - nicknameWidth - 20);
        int yPos = (int) (this.field_22790 / scale / 2 + 40 / scale);

        RenderSystem.pushMatrix();
        RenderSystem.scalef(scale, scale, 1);
        if (onlineMatch.getType() == MatchType.RANKED) {
            // Ranked matches move the row up one line so the Elo text fits below it. The Elo text
            // is right-aligned to the nickname's end by subtracting its width.
            yPos -= 11;
            RenderUtils.renderPlayerHead(targetPlayer.getDisplayUUID(), ms, xPos, yPos, 8, 8);
            // Mouse coordinates are divided by the scale to match the scaled drawing space for
            // hover checks.
            BasePlayerRender.renderNickname(ms, xPos + 10, yPos, targetPlayer, this, (int) (mouseX/scale), (int) (mouseY/scale));
            final Integer displayRank = BasePlayerRender.resolveDisplayEloRank(targetPlayer);
            BasePlayerRender.renderEloText(ms, xPos + 10 + nicknameWidth - BasePlayerRender.getEloTextWidth(targetPlayer.getElo(), displayRank), yPos + 11, targetPlayer.getElo(), displayRank);
        } else {
            RenderUtils.renderPlayerHead(targetPlayer.getDisplayUUID(), ms, xPos, yPos, 8, 8);
            BasePlayerRender.renderNickname(ms, xPos + 10, yPos, targetPlayer, this, (int) (mouseX/scale), (int) (mouseY/scale));
        }
        RenderSystem.popMatrix();
    }
}
