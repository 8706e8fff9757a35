/*
 * Drives the mod end to end with no player input. It starts a RankedApiServer, points the
 * mcsrranked.apiUrl and fabric.gameDir properties at it and at a temp directory, builds a
 * class_310 client, then builds and runs the main and client entrypoints listed in
 * fabric.mod.json, in that order. It then asks the client thread to open the ranked menu and polls
 * every 50 ms for at most 60 seconds.
 */
package com.example.mcsrranked.example;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mcsrranked.api.standin.RankedApiServer;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The host's part on the stand-ins: Fabric starts the mod, the title-screen button opens the ranked menu,
 * Ranked is pressed, and each screen change is printed until the match's seeds arrive.
 */
public class RankedQueueExample {
    public static void main(String[] args) throws Exception {
        RankedApiServer api = RankedApiServer.start(0);
        File gameDir = Files.createTempDirectory("mcsrranked-example").toFile();
        System.setProperty("mcsrranked.apiUrl", api.getBaseUrl());
        System.setProperty("fabric.gameDir", gameDir.getPath());
        class_310 client = new class_310(gameDir);

        // Fabric's part: the entrypoints named by fabric.mod.json.
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(
                RankedQueueExample.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // The entrypoints object maps each entrypoint name to an array of class names, and
            // newEntrypoint reads the first class name of each array.
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        ((ModInitializer) newEntrypoint(entrypoints, "main")).onInitialize();
        ((ClientModInitializer) newEntrypoint(entrypoints, "client")).onInitializeClient();

        // The title-screen button's part.
        client.execute(() -> MCSRRankedSimulatorClient.openRankedMenu(client, true));
        // The Ranked button is found by its translated text, so the same key is resolved here. A
        // button whose text differs is never pressed, and the loop then only waits for the
        // deadline.
        String ranked = new class_2588("projectelo.button.ranked").getString();
        boolean pressed = false;
        // shown starts as null, so a null field_1755 at the start prints nothing; the first
        // non-null screen is printed.
        class_437 shown = null;
        long deadline = System.currentTimeMillis() + 60_000L;
        while (System.currentTimeMillis() < deadline) {
            class_437 screen = client.field_1755;
            if (screen != shown) {
                shown = screen;
                System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
                // pressed is set even when no child matches, so the press is tried only on the
                // first RankedMainScreen seen.
                if (!pressed && screen != null && screen.getClass().getSimpleName().equals("RankedMainScreen")) {
                    pressed = true;
                    for (class_364 child : screen.method_25396()) {
                        if (child instanceof class_4185 && ((class_4185) child).method_25369().getString().equals(ranked)) {
                            System.out.println("press: " + ranked);
                            // The click is handed to the client thread through execute instead of
                            // running on this polling thread.
                            client.execute(((class_4185) child)::method_25306);
                        }
                    }
                }
            }
            // Checked on every pass after the screen check; the break below stops polling once the
            // seeds print.
            OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
            if (match != null && match.getStatus() == MatchStatus.START_GEN) {
                for (OnlinePlayer player : match.getPlayers()) {
                    System.out.println("player: " + player.getNickname() + " (" + player.getElo() + " Elo)");
                }
                System.out.println("seeds: overworld " + match.getOption().resolveOverworldSeedLong()
                        + ", nether " + match.getOption().resolveNetherSeedLong()
                        + ", end " + match.getOption().resolveTheEndSeedLong()
                        + ", rng " + match.getOption().resolveRngSeedLong()
                        + ", type " + match.getCurrentSeedType());
                break;
            }
            Thread.sleep(50L);
        }
        // Reached both after the break and when the 60-second deadline runs out; an exception
        // thrown above skips it.
        api.close();
    }

    /**
     * Builds the first class named in the given array through its public no-arg constructor. If
     * the name is absent, getAsJsonArray yields null and this call throws.
     */
    private static Object newEntrypoint(JsonObject entrypoints, String name) throws Exception {
        return Class.forName(entrypoints.getAsJsonArray(name).get(0).getAsString()).getConstructor().newInstance();
    }
}
