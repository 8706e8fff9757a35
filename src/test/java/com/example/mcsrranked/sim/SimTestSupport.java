/*
 * Shared host setup for the tests. It runs one game directory, one ranked API server and one
 * client object per JVM, and starts the mod by reading fabric.mod.json's entrypoints and calling
 * them the way Fabric does. start must run before the other helpers, because onClient, screen,
 * press and reset all use the client field it fills. onClient is how every helper reaches the
 * render thread. await polls from the test thread, and press and screen build on onClient.
 */
package com.example.mcsrranked.sim;

import com.example.mcsrranked.sim.local.LocalPrivateRoom;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.OpponentTimelineSimulator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mcsrranked.api.standin.RankedApiServer;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import static org.junit.jupiter.api.Assertions.fail;

/** The host's part for tests: one game dir, the ranked API stand-in, the stand-in client and the mod started by Fabric's entrypoints. */
public final class SimTestSupport {
    /**
     * Set once by start. Null means nothing is started yet, and every onClient call would then
     * fail.
     */
    private static class_310 client;
    private static RankedApiServer api;

    private SimTestSupport() {
    }

    /** Starts everything once per test JVM, as the game does at launch. */
    public static synchronized class_310 start() throws Exception {
        // synchronized together with this null check makes every later call, from any test class,
        // return the same client without starting anything again.
        if (client == null) {
            File gameDir = Files.createTempDirectory("mcsrranked-test").toFile();
            // Both system properties are set before the client is built and before the entrypoints
            // run, so anything that reads them during start-up sees this game directory and the
            // API's URL.
            System.setProperty("fabric.gameDir", gameDir.getPath());
            // Started on port 0. The actual address is read back through getBaseUrl.
            api = RankedApiServer.start(0);
            System.setProperty("mcsrranked.apiUrl", api.getBaseUrl());
            client = new class_310(gameDir);
            JsonObject entrypoints;
            try (Reader reader = new InputStreamReader(
                    SimTestSupport.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
                // Only the "entrypoints" object of the mod's own JSON is kept. The main
                // initializer runs before the client initializer.
                entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
            }
            ((ModInitializer) newEntrypoint(entrypoints, "main")).onInitialize();
            ((ClientModInitializer) newEntrypoint(entrypoints, "client")).onInitializeClient();
        }
        return client;
    }

    private static Object newEntrypoint(JsonObject entrypoints, String name) throws Exception {
        // Only the first class named under the entrypoint name is used. It needs a public
        // no-argument constructor, otherwise getConstructor throws and start fails.
        return Class.forName(entrypoints.getAsJsonArray(name).get(0).getAsString()).getConstructor().newInstance();
    }

    public static RankedApiServer api() {
        return api;
    }

    /** Drops any match, queue, room, race and screen left by an earlier test. */
    public static void reset() {
        // The order runs from the simulator and room through the scheduled opponent timeline and
        // the race, and finally to the client, whose method_18502 and method_1507 are called with
        // null on the render thread.
        LocalRankedSimulator.getInstance().close();
        LocalPrivateRoom.clear();
        OpponentTimelineSimulator.cancel();
        MCSRRankedSimulatorClient.setCurrentRace(null);
        onClient(() -> {
            client.method_18502(null);
            client.method_1507(null);
            return null;
        });
    }

    /** Runs the task on the Render thread after everything queued before it, and returns its result. */
    public static <T> T onClient(Supplier<T> task) {
        // The future carries the task's value or its exception back to the calling thread.
        CompletableFuture<T> future = new CompletableFuture<>();
        client.execute(() -> {
            try {
                future.complete(task.get());
            } catch (Throwable t) {
                // Catching Throwable keeps a failed assertion inside the task from being lost on
                // the render thread. It surfaces in the caller instead.
                future.completeExceptionally(t);
            }
        });
        try {
            // A task that does not finish within 10 seconds, or that throws, becomes an
            // AssertionError in the calling test.
            return future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void await(String what, long timeoutMs, BooleanSupplier condition) {
        // The condition is checked before the deadline, so a condition that is already true passes
        // even with a timeout of 0.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                // Polls every 20 ms. Each condition call that goes through onClient adds a round
                // trip to the render thread.
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class_437 screen() {
        // field_1755 is read on the render thread, not from the test thread.
        return onClient(() -> client.field_1755);
    }

    /** Presses, on the Render thread, the button of the current screen whose label is the text of this key. */
    public static void press(String key) {
        // The label is resolved outside the render thread, before onClient is called, and is then
        // compared against each button's text.
        String label = new class_2588(key).getString();
        boolean found = onClient(() -> {
            for (class_364 child : client.field_1755.method_25396()) {
                // Only the first matching button is pressed, and method_25306 runs on the render
                // thread.
                if (child instanceof class_4185 && ((class_4185) child).method_25369().getString().equals(label)) {
                    ((class_4185) child).method_25306();
                    return true;
                }
            }
            return false;
        });
        if (!found) {
            // The failure names the label and the current screen, and fetching that screen makes
            // one more trip to the render thread.
            fail("no button '" + label + "' on " + screen());
        }
    }
}
