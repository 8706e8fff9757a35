package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Timeline node ids in run order, and which nodes a match accepts. */
public final class MatchTimelineNodes {
    /** Nodes a run's timeline can hold, in the order they are reached. */
    public static final List<String> EDITABLE_ORDER = Collections.unmodifiableList(Arrays.asList(
            MatchSplit.STARTED.getType(),
            MatchSplit.ENTER_NETHER.getType(),
            MatchSplit.ENTER_BASTION.getType(),
            MatchSplit.ENTER_FORTRESS.getType(),
            MatchSplit.BLINDED.getType(),
            MatchSplit.EYE_SPY.getType(),
            MatchSplit.ENTER_END.getType(),
            MatchSplit.COMPLETE_MATCH.getType()
    ));
    /** Ranked and casual matches use every node. */
    public static final List<String> RANKED_EDITABLE_ORDER = EDITABLE_ORDER;

    private MatchTimelineNodes() {
    }

    /** @return true if the node is a known split and, for scouting, the match plays the scout route mode */
    public static boolean isTimelineNodeForMatch(String type, OnlineMatch match) {
        MatchSplit split = MatchSplit.fromString(type);
        if (split == null) {
            return false;
        }
        return split != MatchSplit.SCOUTING || match.getOption().getGameMode() instanceof ScoutRouteGameMode;
    }
}
