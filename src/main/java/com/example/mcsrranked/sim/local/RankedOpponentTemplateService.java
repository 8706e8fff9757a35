package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.OnlinePlayer;

/** Thin facade over {@link RankedMatchmakingService} for creating ranked opponents. */
public final class RankedOpponentTemplateService {
    private RankedOpponentTemplateService() {
    }

    public static OnlinePlayer createRankedOpponent(OnlinePlayer localPlayer) {
        return RankedMatchmakingService.createRankedOpponent(localPlayer);
    }
}
