/*
 * Clears everything left from a previous session before another one starts. The bot and opponent
 * simulators are cancelled and the queue HUD is cleared on the calling thread. WorldCreator
 * cleanup then runs on the client thread: inline if already there, otherwise queued, with the
 * caller blocking for up to 30 seconds. The method always ends by waiting for world generation to
 * go idle.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.local.BotPlayerRuntime;
import com.example.mcsrranked.sim.local.OpponentPreMatchChatSimulator;
import com.example.mcsrranked.sim.local.OpponentTimelineSimulator;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.class_310;

public final class WorldSessionTeardown {

    private WorldSessionTeardown() {
    }

    public static void teardownPreviousSession(class_310 client) {
        if (client == null) {
            return;
        }
        BotPlayerRuntime.cancel();
        OpponentPreMatchChatSimulator.cancel();
        OpponentTimelineSimulator.cancel();
        QueueInfoHud.getInstance().clear();

        Runnable cleanup = () -> {
            WorldCreator creator = WorldCreator.getInstance();
            // stopWorld is chosen when the creator is running or either client reference is
            // non-null; only when all three are idle does it fall back to shutdown.
            if (creator.isRunning() || client.method_1576() != null || client.field_1687 != null) {
                creator.stopWorld();
            } else {
                creator.shutdown();
            }
        };

        // Cleanup must run on the client thread; block until it has finished.
        if (client.method_18854()) {
            cleanup.run();
        } else {
            // If cleanup throws inside the queued task, done is never completed, so the wait ends
            // through the 30-second timeout branch.
            CompletableFuture<Void> done = new CompletableFuture<>();
            client.execute(() -> {
                cleanup.run();
                done.complete(null);
            });
            try {
                // Timeouts and failures are only logged, so teardown still goes on to the
                // idle-generation wait.
                done.get(30, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                MCSRRankedSimulatorMod.LOGGER.warn("[WorldSessionTeardown] Timed out tearing down previous world");
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.warn("[WorldSessionTeardown] Failed tearing down previous world", e);
            }
        }

        WorldCreator.awaitIdleGeneration(10_000);
    }
}
