/*
 * Fills a MatchOption from a socket payload by reading its fields in a fixed order, each read
 * moving the payload's shared cursor. Values carry no names, so the reads must match the writer
 * exactly: one skipped or extra read shifts every later field into the wrong setter.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.BotDifficulty;
import com.example.mcsrranked.sim.model.MatchOption;

/**
 * Reads the 18 match option fields written by {@link RankedMatchInitBuilder#appendMatchOption},
 * starting at the payload's current position.
 */
public final class MatchOptionWireCodec {
    private MatchOptionWireCodec() {
    }

    /**
     * Consumes 18 arguments and leaves the cursor after the game mode string, so a caller can keep
     * reading. If a parse throws partway, the setters already called stay applied.
     */
    public static void decodeInto(MatchOption option, SocketPayload payload) {
        option.setOverworldSeed(payload.getNextString());
        option.setNetherSeed(payload.getNextString());
        option.setTheEndSeed(payload.getNextString());
        option.setRngSeed(payload.getNextString());
        option.setAvailableFakePlayer(payload.getNextBoolean());
        option.setFakePlayerLevel(botDifficultyOf(payload.getNextInteger()));
        // Both flag words are read before either is applied, because setFlagValue takes them
        // together.
        long flag0 = payload.getNextLong();
        long flag1 = payload.getNextLong();
        option.getFlag().setFlagValue(flag0, flag1);
        option.setCategoryId(payload.getNextString());
        option.setCommand(payload.getNextString());
        option.setRoomName(payload.getNextString());
        option.setWaitingImageUrl(payload.getNextString());
        option.setManualMaxPlayers(payload.getNextInteger());
        option.setCompletions(payload.getNextInteger());
        option.setTimeLimit(payload.getNextInteger());
        option.setTimeAttack(payload.getNextInteger());
        option.getSeedType().setFlagValue(payload.getNextLong());
        option.applyGameModePayload(payload.getNextString());
    }

    /**
     * Returns the first difficulty, in declaration order, whose level matches; a level that no
     * difficulty declares falls back to RANDOM instead of failing.
     */
    private static BotDifficulty botDifficultyOf(int level) {
        for (BotDifficulty difficulty : BotDifficulty.values()) {
            if (difficulty.getLevel() == level) {
                return difficulty;
            }
        }
        return BotDifficulty.RANDOM;
    }
}
