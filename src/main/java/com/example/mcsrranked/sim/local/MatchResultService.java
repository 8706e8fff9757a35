/*
 * Settles a local match once: it builds the result through the simulator, sends it as an m$end
 * reply with a JSON summary and per-player Elo changes, then saves a match record and the local
 * player's new Elo. The four-argument emitEnd treats the end as not forfeited. Saving runs after
 * the reply and catches its own failures, so a save error never undoes the broadcast. Afterward,
 * any open profile screen is told to refresh on the client thread.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.screen.UserProfileScreen;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.OnlineEloChange;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.model.SimMatchTimeline;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_310;

/**
 * Single entry point for single-player local match settlement: build OnlineMatchResult → broadcast m$end → record match → write Elo back.
 */
public final class MatchResultService {
    private MatchResultService() {}

    public static void emitEnd(LocalRankedSimulator sim, OnlineMatch match,
                               OnlinePlayer winner, long timeMs) {
        emitEnd(sim, match, winner, timeMs, false);
    }

    public static void emitEnd(LocalRankedSimulator sim, OnlineMatch match,
                               OnlinePlayer winner, long timeMs, boolean forfeited) {
        // Returns without doing anything if the match already ended or already holds a result, so
        // a second call for the same match neither rebroadcasts nor records it twice.
        if (match.getStatus() == MatchStatus.END || match.getStatus() == MatchStatus.FINISHED || match.getResult() != null) return;

        OnlineMatchResult result = sim.buildResult(match, timeMs, winner);
        result.setForfeited(forfeited);
        // Storing the result on the match before anything is sent is what makes the guard above
        // reject a repeated call.
        match.setResult(result);

        JsonObject resultData = new JsonObject();
        if (winner != null) {
            resultData.addProperty("uuid", winner.getUUID().toString());
        } else {
            // With no winner the uuid key is still sent, as JSON null, so the receiver always
            // finds the field.
            resultData.add("uuid", null);
        }
        resultData.addProperty("time", timeMs);
        resultData.addProperty("beforePeak", result.getBeforePeak());
        resultData.addProperty("afterPeak", result.getAfterPeak());
        resultData.addProperty("beforeRank", result.getBeforeRank());
        resultData.addProperty("afterRank", result.getAfterRank());
        resultData.addProperty("forfeited", forfeited);

        JsonArray changes = new JsonArray();
        for (OnlineEloChange change : result.getEloChanges()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", change.getUuid().toString());
            o.addProperty("oldElo", change.getOldElo());
            o.addProperty("newElo", change.getNewElo());
            changes.add(o);
        }

        // The reply goes out before saving, so the end is announced even if saving later fails.
        sim.reply("m$end", resultData, changes);
        persistMatch(match, result, winner, forfeited);
    }

    private static void persistMatch(OnlineMatch match, OnlineMatchResult result,
                                     OnlinePlayer winner, boolean forfeited) {
        try {
            // Ensures the local player exists before it is used as a fallback participant and as
            // the target of the Elo write-back.
            if (MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
                MCSRRankedSimulatorClient.onInitializeMod();
            }

            // Falls back to the winner recorded in the result when no winner object was passed.
            UUID winnerUuid = winner != null ? winner.getUUID() : result.getWinner();

            List<OnlinePlayer> players = new ArrayList<>();
            for (OnlinePlayer p : match.getPlayersExcludeSpectator()) {
                if (!p.isBot()) {
                    players.add(p);
                }
            }

            // When every non-spectator is a bot, the local player is recorded instead so the match
            // still lists a participant.
            if (players.isEmpty() && MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
                players.add(MCSRRankedSimulatorClient.LOCAL_PLAYER);
            }

            List<SimEloChange> simChanges = new ArrayList<>();
            for (OnlineEloChange c : result.getEloChanges()) {
                // Stores the delta rather than the new value: an old Elo of 1200 and a new Elo of
                // 1215 give +15.
                simChanges.add(new SimEloChange(c.getUuid(), c.getOldElo(), c.getNewElo() - c.getOldElo()));
            }

            // Negative times are clamped to zero.
            long displayTime = result.getTime() > 0L ? result.getTime() : 0L;
            // && binds tighter than ||, so a zero time with no winner marks the record forfeited
            // even when forfeited is false.
            boolean finalForfeited = forfeited || displayTime <= 0L && winnerUuid == null;
            List<SimMatchTimeline> timelines = MatchTimelineExporter.fromOnlineMatch(match);
            SimMatchData data = new SimMatchData(
                LocalProfileStore.nextMatchId(),
                new Date(),
                match.getType(),
                winnerUuid,
                displayTime,
                finalForfeited,
                false,
                players,
                simChanges,
                match.getCurrentSeedType(),
                match.getCurrentBastionType(),
                null,
                timelines
            );
            LocalProfileStore.addMatch(data);

            // Only the change whose uuid matches the local player updates the stored Elo; other
            // players' changes are recorded but not written back.
            for (OnlineEloChange c : result.getEloChanges()) {
                if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                    && c.getUuid().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
                    LocalSimulationData.setElo(c.getNewElo());
                }
            }
            notifyOpenProfileMatchChanged();
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.error("Failed to persist match", e);
        }
    }

    private static void notifyOpenProfileMatchChanged() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // Runs on the client thread and only touches the screen if a profile screen is open at
        // that moment.
        client.execute(() -> {
            if (client.field_1755 instanceof UserProfileScreen) {
                ((UserProfileScreen) client.field_1755).onMatchRecordsChanged();
            }
        });
    }
}
