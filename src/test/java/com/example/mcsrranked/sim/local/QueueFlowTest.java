/*
 * Drives the ranked menu from end to end through SimTestSupport. Each test opens the menu on the
 * client thread, presses a button by its translation key, then polls MCSRRankedSimulatorClient for
 * the queue, its opponent and finally the match. The JSON resource, loaded once into DATA, is what
 * the tests check against: opponent nicknames and replay seeds must come from it. Each test starts
 * from a reset simulator, a cleared recent-seed history and a local Elo of 2000. The earlier Elo
 * is put back afterwards, so tests that run later see it unchanged.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.SimTestSupport;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.screen.MatchBattleScreen;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.model.BotDifficulty;
import com.example.mcsrranked.sim.model.MatchQueue;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.QueueType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.example.mcsrranked.sim.SimTestSupport.await;
import static com.example.mcsrranked.sim.SimTestSupport.onClient;
import static com.example.mcsrranked.sim.SimTestSupport.press;
import static com.example.mcsrranked.sim.SimTestSupport.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The ranked and casual queues and Cancel, pressed on the ranked menu of the stand-in client. */
class QueueFlowTest {
    /** The ranked API stand-in's data file. */
    static final JsonObject DATA = JsonParser.parseReader(new InputStreamReader(
            QueueFlowTest.class.getResourceAsStream("/rankedapi/ranked-api-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    /**
     * Runs once, before any test in this class touches MCSRRankedSimulatorClient or
     * LocalProfileStore.
     */
    @BeforeAll
    static void startMod() throws Exception {
        SimTestSupport.start();
    }

    /**
     * Holds the local Elo found before each test, so that tearDown can undo the forced value.
     */
    private int savedElo;

    @BeforeEach
    void clean() {
        // The order matters: reset first, then push earlier seeds out of the pool history, then
        // save and override the Elo.
        SimTestSupport.reset();
        // Without this, replay seeds used by earlier tests could still be excluded as recent, and
        // a ranked match could get a seed that is not in the replay data.
        SeedPoolRulesTest.forgetRecentSeeds();
        // The profile is changed in place through its public field, so the old value has to be
        // read before it is overwritten.
        savedElo = LocalProfileStore.get().elo;
        LocalProfileStore.get().elo = 2000; // near the stand-in's top players, whatever earlier matches did
    }

    @AfterEach
    void tearDown() {
        // Runs even when a test failed partway, so a queue or match left open is reset before the
        // next test.
        SimTestSupport.reset();
        LocalProfileStore.get().elo = savedElo;
    }

    /** Nicknames of the stand-in's recent-match and leaderboard players. */
    static Set<String> apiNicknames() {
        Set<String> names = new HashSet<>();
        // Leaderboard entries carry nickname at the top level, while each match nests its players
        // in a players array, hence the two passes; the set merges names that appear in both.
        DATA.getAsJsonArray("leaderboard").forEach(p -> names.add(p.getAsJsonObject().get("nickname").getAsString()));
        for (JsonElement m : DATA.getAsJsonArray("matches")) {
            m.getAsJsonObject().getAsJsonArray("players").forEach(p -> names.add(p.getAsJsonObject().get("nickname").getAsString()));
        }
        return names;
    }

    /** The stand-in's matches by the overworld seed of their replay. */
    static Map<Long, JsonObject> matchesByReplaySeed() {
        Map<Long, JsonObject> out = new HashMap<>();
        // Keyed by replay.overworldSeed. If two matches share a seed, the later one in the array
        // overwrites the earlier, so the map can hold fewer entries than the array.
        DATA.getAsJsonArray("matches").forEach(m -> out.put(
                m.getAsJsonObject().getAsJsonObject("replay").get("overworldSeed").getAsLong(), m.getAsJsonObject()));
        return out;
    }

    static void openMenuAndPress(String key) {
        // Opening the menu goes through onClient, which returns a value and so waits for the
        // client thread; the null only satisfies that value-returning callback.
        onClient(() -> {
            MCSRRankedSimulatorClient.openRankedMenu(class_310.method_1551(), false);
            return null;
        });
        // The press comes after onClient has returned, so the menu is already open when the button
        // is looked up.
        press(key);
    }

    static OnlinePlayer awaitQueueOpponent() {
        // Mapping over getOpponent turns a queue without an opponent into empty, so this one wait
        // covers both having no queue yet and a queue that is still searching.
        await("p$queue", 12_000, () -> MCSRRankedSimulatorClient.getCurrentQueue().map(MatchQueue::getOpponent).isPresent());
        return MCSRRankedSimulatorClient.getCurrentQueue().get().getOpponent();
    }

    static OnlineMatch awaitMatch() {
        // Waits for the online match that the found queue turns into; the 4_000 limit starts only
        // once the opponent is known.
        await("m$init", 4_000, () -> MCSRRankedSimulatorClient.getOnlineMatch().isPresent());
        return MCSRRankedSimulatorClient.getOnlineMatch().get();
    }

    /** Ranked → queue, an API player within the spread, m$init, countdown, a replay's seeds, START_GEN. */
    @Test
    void rankedQueueReachesWorldStartWithReplaySeeds() {
        // The battle screen and the queue's type are checked right after the press, before any
        // opponent has been found.
        openMenuAndPress("projectelo.button.ranked");
        assertTrue(screen() instanceof MatchBattleScreen);
        assertEquals(MatchType.RANKED, MCSRRankedSimulatorClient.getCurrentQueue().get().getType());

        OnlinePlayer opponent = awaitQueueOpponent();
        // The allowed Elo gap depends on the queue option: 150 under MATCHMAKING and 225
        // otherwise. With a local Elo of 2000, MATCHMAKING accepts opponents rated 1850 to 2150.
        int spread = SimulatorOptions.get().getMatchQueueType() == QueueType.MATCHMAKING ? 150 : 225;
        // The nickname is the failure message, so an opponent not taken from the API data shows
        // who it was.
        assertTrue(apiNicknames().contains(opponent.getNickname()), opponent.getNickname());
        assertTrue(Math.abs(opponent.getElo() - MCSRRankedSimulatorClient.LOCAL_PLAYER.getElo()) <= spread);

        OnlineMatch match = awaitMatch();
        assertTrue(screen() instanceof MatchBattleScreen);
        // Matching by UUID keeps the test from relying on the match holding the very same
        // OnlinePlayer object as the queue.
        assertTrue(match.getPlayers().stream().anyMatch(p -> p.getUUID().equals(opponent.getUUID())));
        // Two stages: first a START_GEN time is set while the status has not yet changed, then the
        // status itself becomes START_GEN, when the seeds are read.
        await("m$countdown", 2_000, () -> match.getEachTime(MatchStatus.START_GEN) != null);
        await("m$seed", 8_000, () -> match.getStatus() == MatchStatus.START_GEN);

        // A null here means the overworld seed does not match any replay in the data.
        JsonObject source = matchesByReplaySeed().get(match.getOption().resolveOverworldSeedLong());
        assertNotNull(source, "the overworld seed is no replay seed of the API");
        // The nether seed and the seed type must come from the same replay match as the overworld
        // seed; the type is compared by enum name against the JSON string.
        assertEquals(source.getAsJsonObject("replay").get("netherSeed").getAsLong(), match.getOption().resolveNetherSeedLong());
        assertEquals(source.get("seedType").getAsString(), match.getCurrentSeedType().name());
    }

    /** Casual with "bot casual queue" on gives the ranked bot at the chosen difficulty; off, an API player. */
    @Test
    void casualQueueFollowsBotOption() {
        // SimulatorOptions.get() is shared by every test, so both option values are saved here and
        // restored in the finally block.
        SimulatorOptions options = SimulatorOptions.get();
        boolean botQueue = options.isBotQueueCasual();
        SimulatorOptions.BotDifficulty difficulty = options.getBotDifficulty();
        try {
            options.setBotQueueCasual(true);
            options.setBotDifficulty(SimulatorOptions.BotDifficulty.HARD);
            openMenuAndPress("projectelo.button.casual");
            assertTrue(awaitQueueOpponent().isBot());
            OnlineMatch match = awaitMatch();
            assertTrue(match.getPlayers().stream().anyMatch(OnlinePlayer::isBot));
            // Besides a bot player, the match option itself must allow the bot and carry the
            // chosen HARD level.
            assertTrue(match.getOption().isAvailableFakePlayer());
            assertEquals(BotDifficulty.HARD, match.getOption().getFakePlayerLevel());

            // Reset between the two halves so the bot queue and its match do not carry over into
            // the second casual queue.
            SimTestSupport.reset();
            options.setBotQueueCasual(false);
            openMenuAndPress("projectelo.button.casual");
            OnlinePlayer opponent = awaitQueueOpponent();
            assertFalse(opponent.isBot());
            assertTrue(apiNicknames().contains(opponent.getNickname()), opponent.getNickname());
        } finally {
            options.setBotQueueCasual(botQueue);
            options.setBotDifficulty(difficulty);
        }
    }

    /** Cancel once the opponent is found drops the queue and the pending m$init and shows the menu again. */
    @Test
    void cancelDropsQueueAndPendingMatch() throws InterruptedException {
        // Cancel is pressed after the opponent is found but before m$init, the point at which a
        // match is still pending.
        openMenuAndPress("projectelo.button.ranked");
        awaitQueueOpponent();
        press("gui.cancel");
        LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
        assertFalse(sim.isQueueActive());
        assertFalse(MCSRRankedSimulatorClient.getCurrentQueue().isPresent());
        await("menu", 2_000, () -> screen() instanceof RankedMainScreen);
        // A fixed sleep rather than an await, because the test shows that something does not
        // happen: a late m$init gets two more seconds in which to create a match.
        Thread.sleep(2_000L);
        assertFalse(MCSRRankedSimulatorClient.getOnlineMatch().isPresent(), "m$init arrived after Cancel");
        assertTrue(screen() instanceof RankedMainScreen);
    }
}
