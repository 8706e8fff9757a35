/*
 * Collects one timeline row per recorded split of every non-spectator player that has a play log.
 * It then sorts all rows by time, so the stored timeline interleaves the players.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Turns the splits recorded on a match into timeline rows for the stored match, in time order. */
public final class MatchTimelineExporter {
    private MatchTimelineExporter() {
    }

    public static List<SimMatchTimeline> fromOnlineMatch(OnlineMatch match) {
        List<SimMatchTimeline> out = new ArrayList<>();
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            PlayLog log = match.getPlayLog(player.getUUID());
            // A player without a play log adds no rows instead of failing the export.
            if (log == null) {
                continue;
            }
            for (Map.Entry<MatchSplit, Long> split : log.getSplits().entrySet()) {
                out.add(new SimMatchTimeline(player.getUUID(), split.getKey().getType(), split.getValue()));
            }
        }
        // List.sort is stable, so rows with equal times keep player order and, within one player,
        // the split map's iteration order.
        out.sort(Comparator.comparingLong(SimMatchTimeline::getTime));
        return out;
    }
}
