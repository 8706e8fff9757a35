/*
 * Builds the positional argument array for a match-init message: the players are serialized to
 * JSON, a ready array is created with all flags false, fixed header fields are added, and then the
 * match option fields are appended in a fixed order. defaultQueueOption produces the option set
 * for queued matches. It starts from a copy of the static
 * MCSRRankedSimulatorClient.LAST_MATCH_OPTION when that field is non-null, otherwise from a new
 * MatchOption, and then adjusts it for the match type.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.model.BotDifficulty;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerPermission;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

public final class RankedMatchInitBuilder {
    private RankedMatchInitBuilder() {
    }

    /**
     * The player and ready arrays line up by index, so a list of two players gives a ready array
     * of [false, false]. The host must be non-null because its UUID is read. A null code becomes
     * "" and a null option becomes a default MatchOption.
     */
    public static Object[] buildInit(MatchType type, String code, List<OnlinePlayer> players,
                                     OnlinePlayer host, PlayerPermission permission, MatchOption option) {
        JsonArray playerArray = new JsonArray();
        for (OnlinePlayer player : players) {
            playerArray.add(player.toJson());
        }
        JsonArray readyArray = new JsonArray();
        for (int i = 0; i < players.size(); i++) {
            readyArray.add(false);
        }
        List<Object> args = new ArrayList<>();
        args.add(type.getID());
        args.add(code != null ? code : "");
        args.add(playerArray);
        args.add(host.getUUID().toString());
        args.add("");
        args.add("");
        args.add(8);
        args.add(permission.toString());
        args.add(readyArray);
        appendMatchOption(args, option != null ? option : new MatchOption());
        return args.toArray();
    }

    /**
     * Values are read back by position, so reordering or inserting entries shifts every later
     * field. A null command, room name or waiting image URL becomes "". The flag is sent as two
     * values, taken at indices 0 and 1.
     */
    public static void appendMatchOption(List<Object> args, MatchOption opt) {
        args.add(MatchOption.encodeWireSeed(opt.getOverworldSeed()));
        args.add(MatchOption.encodeWireSeed(opt.getNetherSeed()));
        args.add(MatchOption.encodeWireSeed(opt.getTheEndSeed()));
        args.add(MatchOption.encodeWireSeed(opt.getRngSeed()));
        args.add(opt.isAvailableFakePlayer());
        args.add(opt.getFakePlayerLevel().getLevel());
        args.add(opt.getFlag().getFlagValue(0));
        args.add(opt.getFlag().getFlagValue(1));
        args.add(opt.getCategoryId());
        args.add(opt.getCommand() != null ? opt.getCommand() : "");
        args.add(opt.getRoomName() != null ? opt.getRoomName() : "");
        args.add(opt.getWaitingImageUrl() != null ? opt.getWaitingImageUrl() : "");
        args.add(opt.getManualMaxPlayers());
        args.add(opt.getCompletions());
        args.add(opt.getTimeLimit());
        args.add(opt.getTimeAttack());
        args.add(opt.getSeedType().getFlagValue());
        args.add(opt.getGameModePayload());
    }

    public static MatchOption defaultQueueOption(MatchType type) {
        MatchOption opt = MCSRRankedSimulatorClient.LAST_MATCH_OPTION != null
                ? MCSRRankedSimulatorClient.LAST_MATCH_OPTION.copy()
                : new MatchOption();
        // RANKED and CASUAL drop preset seeds. CASUAL also enables a bot when the bot-queue
        // setting is on. Every type except PRIVATE sets the DISPLAY_SEED_TYPE flag.
        if (type == MatchType.RANKED || type == MatchType.CASUAL) {
            opt.clearPresetSeeds();
        }
        if (type == MatchType.CASUAL && SimulatorOptions.get().isBotQueueCasual()) {
            opt.setAvailableFakePlayer(true);
            opt.setFakePlayerLevel(mapBotDifficulty(SimulatorOptions.get().getBotDifficulty()));
        }
        if (type != MatchType.PRIVATE) {
            opt.getFlag().set(MatchFlag.Type.DISPLAY_SEED_TYPE, true);
        }
        return opt;
    }

    public static BotDifficulty mapBotDifficulty(
            SimulatorOptions.BotDifficulty cfg
    ) {
        // NORMAL and any value not listed fall to NORMAL. A null cfg throws NullPointerException
        // at the switch.
        switch (cfg) {
            case EASY:
                return BotDifficulty.EASY;
            case HARD:
                return BotDifficulty.HARD;
            case NORMAL:
            default:
                return BotDifficulty.NORMAL;
        }
    }

}
