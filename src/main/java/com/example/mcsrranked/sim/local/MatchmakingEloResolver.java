/*
 * 从第一个为正的来源取匹配用 Elo：档案快照、持久化值、本地玩家，依次回退；也可把结果写回本地玩家并刷新段位显示。
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.model.OnlinePlayer;

/**
 * 匹配等入口使用的本地 Elo。
 */
public final class MatchmakingEloResolver {

    private MatchmakingEloResolver() {
    }

    /**
     * 从档案快照读取匹配用 Elo；读取不到时依次回退到持久化值与本地玩家。
     */
    public static int resolveAuthoritativeElo() {
        // 读取快照时的任何异常都被忽略，直接回退到持久化值。
        try {
            LocalProfileStore.ProfileSnapshot profile = LocalProfileStore.get();
            if (profile != null && profile.elo > 0) {
                return profile.elo;
            }
        } catch (Throwable ignored) {
        }
        int persisted = LocalSimulationData.getPersistedElo();
        if (persisted > 0) {
            return persisted;
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        // 本地玩家的 Elo 至少取 100，例如 40 得 100；没有本地玩家时用新玩家默认值。
        return local != null ? Math.max(100, local.getElo()) : LocalSimulationData.DEFAULT_NEW_PLAYER_ELO;
    }

    public static int applyToLocalPlayer(OnlinePlayer local) {
        int elo = resolveAuthoritativeElo();
        // 只有值不同时才改写并刷新显示的段位。
        if (local != null && local.getElo() != elo) {
            local.setElo(elo);
            BasePlayerRender.refreshDisplayEloRank(local);
        }
        return elo;
    }
}
