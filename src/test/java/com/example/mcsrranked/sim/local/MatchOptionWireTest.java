/*
 * Round-trips a MatchOption through the argument list written by appendMatchOption and read by the
 * SocketPayload constructor, checking each field. The wire is checked twice: once with the
 * original objects and once with every element turned into its String form, so the reader must
 * parse numbers and booleans from text as well. Marker strings before and after the option show
 * the reader consumes exactly the elements the writer appended. A default option then shows the
 * values that unset fields read back as.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.BotDifficulty;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.gamemode.MostPercentGameMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The option wire: RankedMatchInitBuilder.appendMatchOption read back by new MatchOption(SocketPayload). */
class MatchOptionWireTest {
    private static MatchOption roundTrip(MatchOption option, boolean asText) {
        // The "before" marker at index 0 is read off first, so the option does not start at the
        // beginning of the payload.
        List<Object> args = new ArrayList<>(List.of("before"));
        RankedMatchInitBuilder.appendMatchOption(args, option);
        args.add("after");
        // String.valueOf is applied to each element, so the long 7 travels as "7" and true as
        // "true".
        Object[] wire = asText ? args.stream().map(String::valueOf).toArray() : args.toArray();
        SocketPayload payload = new SocketPayload(wire);
        payload.getNextString();
        MatchOption read = new MatchOption(payload);
        // Reading "after" next fails if the reader consumed too few or too many elements.
        assertEquals("after", payload.getNextString());
        return read;
    }

    /** Every field survives the wire, as objects and as text; unset seeds and room name stay unset; a plain seed stays plain. */
    @Test
    void optionSurvivesTheWire() {
        MatchOption option = new MatchOption();
        // Large negative and positive seeds check that the whole 64-bit range survives, sign
        // included.
        option.setOverworldSeed(-1917209809355852540L);
        option.setNetherSeed(4308549548958899959L);
        option.setTheEndSeed(7L);
        option.setRngSeed(-865167826800655913L);
        option.setAvailableFakePlayer(true);
        option.setFakePlayerLevel(BotDifficulty.HARD);
        // Two flag words are written. Long.MIN_VALUE sets the top bit of the first word, so its
        // sign must survive the text form.
        option.getFlag().setFlagValue(Long.MIN_VALUE | 4L, 5L);
        option.setCategoryId("ssg");
        option.setCommand("/say gl");
        option.setRoomName("Room one");
        option.setWaitingImageUrl("https://example.com/w.png");
        option.setManualMaxPlayers(6);
        option.setCompletions(3);
        option.setTimeLimit(1800);
        option.setTimeAttack(90);
        option.getSeedType().setFlagValue(0b10110L);
        MostPercentGameMode mode = new MostPercentGameMode();
        mode.setEliminationTime(300);
        mode.setEliminationPlayers(2);
        mode.setEnableDisplayScore(true);
        option.setGameMode(mode);

        for (boolean asText : new boolean[] {false, true}) {
            MatchOption read = roundTrip(option, asText);
            assertEquals(-1917209809355852540L, read.resolveOverworldSeedLong());
            assertEquals(4308549548958899959L, read.resolveNetherSeedLong());
            assertEquals(7L, read.resolveTheEndSeedLong());
            assertEquals(-865167826800655913L, read.resolveRngSeedLong());
            assertTrue(read.isAvailableFakePlayer());
            assertEquals(BotDifficulty.HARD, read.getFakePlayerLevel());
            assertTrue(read.getFlag().isEnableFlag(MatchFlag.Type.HARDCORE));
            assertEquals(Long.MIN_VALUE | 4L, read.getFlag().getFlagValue(0));
            assertEquals(5L, read.getFlag().getFlagValue(1));
            assertEquals("ssg", read.getCategoryId());
            assertEquals("/say gl", read.getCommand());
            assertEquals("Room one", read.getRoomName());
            assertEquals("https://example.com/w.png", read.getWaitingImageUrl());
            assertEquals(6, read.getManualMaxPlayers());
            assertEquals(3, read.getCompletions());
            assertEquals(1800, read.getTimeLimit());
            assertEquals(90, read.getTimeAttack());
            assertEquals(0b10110L, read.getSeedType().getFlagValue());
            // The game mode travels as its type, a colon and its data string.
            assertEquals(mode.getType() + ":" + mode.toDataString(), read.getGameModePayload());
        }

        // A default option is sent as text. It must read back with no set seed, a null room name,
        // the category "any", the RANDOM bot level and "default:" with empty mode data.
        MatchOption empty = roundTrip(new MatchOption(), true);
        assertFalse(empty.isSetSeed());
        assertNull(empty.getRoomName());
        assertEquals("any", empty.getCategoryId());
        assertEquals(BotDifficulty.RANDOM, empty.getFakePlayerLevel());
        assertEquals("default:", empty.getGameModePayload());

        MatchOption plain = new MatchOption();
        // A seed given as digit text resolves to the same number as a long.
        plain.setOverworldSeed("12345678");
        assertEquals(12345678L, plain.resolveOverworldSeedLong());
    }
}
