/*
 * Queues WorldCreator.start() onto the client's render task queue, reached by casting the client
 * to RenderTaskQueue, rather than running it on the caller's thread. Start failures are logged,
 * not rethrown, and the optional callback runs after start whether it succeeded or threw.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.vanillafix.RenderTaskQueue;

import net.minecraft.class_310;

public final class WorldStartScheduler {

    private WorldStartScheduler() {
    }

    public static void schedule(WorldCreator creator) {
        schedule(creator, null);
    }

    public static void schedule(WorldCreator creator, Runnable onComplete) {
        class_310 client = class_310.method_1551();
        // On a null client or creator nothing is queued, and onComplete is never run.
        if (client == null || creator == null) {
            return;
        }
        ((RenderTaskQueue) client).ranked$addRenderTask(() -> {
            try {
                creator.start();
            } catch (Throwable t) {
                MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] World start failed", t);
            } finally {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }
}
