/*
 * Builds OnlinePlayer values for local simulation: a fixed demo account, a seed player from the
 * session UUID and name, the real local player from stored Elo, country and role, fixed HUD
 * preview players, and random opponents near a given Elo. Names fall back to "Player" and
 * countries to "xx" when nothing is available. Opponent suffixes, countries and room codes draw on
 * one shared Random.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_310;

/**
 * 构建本地模拟用的离线 {@link OnlinePlayer} 桩数据。
 */
public final class MockPlayerFactory {
    private static final Random RANDOM = new Random();

    private MockPlayerFactory() {
    }

    /**
     * 创建演示账号数据（演示按钮用，固定为 Simulator）。
     */
    public static OnlinePlayer createDemoPlayer() {
        // 演示账号固定为 Simulator，不得读取当前登录用户名
        return new OnlinePlayer(
            DemoAccount.UUID, "Simulator",
            1850, "gb", PlayerTier.DIAMOND_1,
            false, false, PlayerStatus.ONLINE
        );
    }

    /**
     * 创建种子状态时使用的玩家数据（使用当前会话的昵称与 UUID）。
     */
    public static OnlinePlayer createSeedPlayer() {
        // Falls back to the demo UUID when no session UUID is available, so the seed player can
        // share the demo account's identity.
        UUID uuid = LocalPlayerIdentity.peekSessionUuid();
        if (uuid == null) {
            uuid = DemoAccount.UUID;
        }
        String nickname = "Player";
        // The nickname stays "Player" if class_310.method_1551() is null, its method_1548() is
        // null, or the returned name is null or empty.
        class_310 client = class_310.method_1551();
        if (client != null && client.method_1548() != null) {
            String name = client.method_1548().method_1676();
            if (name != null && !name.isEmpty()) nickname = name;
        }
        int elo = LocalSimulationData.DEFAULT_NEW_PLAYER_ELO;
        return new OnlinePlayer(
            uuid, nickname,
            elo, "xx", PlayerTier.fromScore(elo),
            false, false, PlayerStatus.ONLINE
        );
    }

    /**
     * 从 Minecraft 本地账户创建真实玩家数据（真实对局用）。
     */
    public static OnlinePlayer createLocalPlayer() {
        // The result is discarded; the call only loads the profile before
        // LocalPlayerIdentity.resolve and resolveLocalElo run.
        LocalProfileStore.get(); // 确保档案已加载
        UUID uuid = LocalPlayerIdentity.resolve();
        String nickname = "Player";
        class_310 client = class_310.method_1551();
        if (client != null && client.method_1548() != null) {
            String name = client.method_1548().method_1676();
            if (name != null && !name.isEmpty()) nickname = name;
        }
        int elo = resolveLocalElo();
        String country = LocalSimulationData.getCountryCode();
        if (country == null || country.isEmpty()) country = "xx";
        PlayerTier tier =
            PlayerTier.fromScore(elo);
        int roleType = LocalSimulationData.getRoleType();
        // The rank is looked up with a provisional player built with rank 0, then copied into the
        // player that is actually returned.
        int rank = LeaderboardRankService.resolveRankForPlayer(
            new OnlinePlayer(
                uuid, nickname, elo, 0, country, tier, false, false,
                PlayerStatus.ONLINE, roleType));
        return new OnlinePlayer(
            uuid, nickname, elo, rank, country, tier,
            false, false, PlayerStatus.ONLINE, roleType
        );
    }

    /**
     * HUD 预览用的桩玩家。
     */
    public static OnlinePlayer createHudPreviewPlayer(int index) {
        // The UUID is name-based, so each index always gives the same id. Index 1 gets 1180 Elo
        // and any other index gets 1050.
        UUID uuid = UUID.nameUUIDFromBytes(("mcsrranked_hud_preview_" + index).getBytes());
        int elo = index == 1 ? 1180 : 1050;
        return new OnlinePlayer(
            uuid, "Player", elo, "us", PlayerTier.fromScore(elo),
            false, false, PlayerStatus.ONLINE
        );
    }

    public static OnlinePlayer createOpponent(OnlinePlayer local) {
        // Uniform in -50..50 inclusive.
        int delta = ThreadLocalRandom.current().nextInt(101) - 50;
        // nextInt excludes 0xFFFFFF and hex drops leading zeros, so the suffix has 1 to 6 digits.
        // The display name keeps up to 4 of them, while the UUID comes from the full suffix.
        String suffix = Integer.toHexString(RANDOM.nextInt(0xFFFFFF));
        UUID uuid = UUID.nameUUIDFromBytes(("MockPlayer_" + suffix).getBytes());
        // Floored at 100: a local Elo of 120 with a delta of -50 gives 100, not 70.
        int elo = Math.max(100, local.getElo() + delta);
        PlayerTier tier = PlayerTier.fromScore(elo);
        int rank = LeaderboardRankService.resolveRankFromCache(elo);
        // A cached rank of 0 or less falls back to resolveRank.
        if (rank <= 0) {
            rank = LeaderboardRankService.resolveRank(elo);
        }
        return new OnlinePlayer(
            uuid, "MockPlayer_" + suffix.substring(0, Math.min(4, suffix.length())),
            elo, rank, randomCountry(), tier,
            false, false, PlayerStatus.ONLINE
        );
    }

    private static String randomCountry() {
        String[] countries = {"us", "jp", "kr", "de", "fr", "cn", "br", "gb", "ca", "au"};
        return countries[RANDOM.nextInt(countries.length)];
    }

    /**
     * Tries the profile store, then LocalSimulationData.getElo (live player, profile, snapshot),
     * then 2000. Catching Throwable also covers errors such as a failed class initialization.
     */
    private static int resolveLocalElo() {
        try {
            LocalProfileStore.ProfileSnapshot profile = LocalProfileStore.get();
            if (profile != null && profile.elo > 0) {
                return profile.elo;
            }
        } catch (Throwable ignored) {
        }
        try {
            return LocalSimulationData.getElo();
        } catch (Throwable ignored) {
            return LocalSimulationData.DEFAULT_NEW_PLAYER_ELO;
        }
    }

    public static String randomRoomCode() {
        // 32 symbols with no I, O, 0 or 1; six picks give 32^6 = 1,073,741,824 possible codes.
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return code.toString();
    }
}
