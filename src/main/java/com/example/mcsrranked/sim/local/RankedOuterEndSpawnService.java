/*
 * Sends the local player to a fixed point in the End, once per match, when a non-private match has
 * an opponent with an Elo of zero or below. applyIfNeeded checks the current online match and its
 * applied flag, then queues work through client.execute, which queues the player lookup, world
 * lookup and move on method_1576(). The match flag is set only after that move.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class RankedOuterEndSpawnService {
    /**
     * Used as the target x coordinate; z stays 0.
     */
    private static final int OUTER_END_RADIUS = 1024;

    private RankedOuterEndSpawnService() {
    }

    public static boolean shouldApply(OnlineMatch match) {
        if (match == null || match.getType() == MatchType.PRIVATE) {
            return false;
        }

        // Ignores spectators and the local player; with no other players this is false.
        return match.getPlayersExcludeSpectator().stream()
                .filter(player -> !player.isMe())
                .anyMatch(player -> player.getElo() <= 0);
    }

    public static void applyIfNeeded(class_310 client) {
        if (client == null) {
            return;
        }

        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // The applied flag stops repeat moves when this is called again during the same match.
            if (!shouldApply(match) || match.isOuterEndSpawnApplied()) {
                return;
            }

            client.execute(() -> applyOnClientThread(client, match));
        });
    }

    private static void applyOnClientThread(class_310 client, OnlineMatch match) {
        if (client.field_1724 == null || client.method_1576() == null) {
            return;
        }

        client.method_1576().execute(() -> {
            class_3222 player = client.method_1576().method_3760().method_14602(client.field_1724.method_5667());
            // Early returns here leave the flag false, so a later call retries.
            if (player == null) {
                return;
            }

            class_3218 end = client.method_1576().method_3847(class_1937.field_25181);
            if (end == null) {
                return;
            }

            class_2338 surface = resolveOuterEndSpawn(end);
            // Adding 0.5 centres the player on block (1024, 0); the player's current field_6031
            // and field_5965 values are passed through unchanged.
            player.method_14251(
                    end,
                    surface.method_10263() + 0.5,
                    surface.method_10264(),
                    surface.method_10260() + 0.5,
                    player.field_6031,
                    player.field_5965
            );
            match.setOuterEndSpawnApplied(true);
            MCSRRankedSimulatorMod.LOGGER.info("[Ranked] Outer End easter-egg spawn at {}", surface);
        });
    }

    private static class_2338 resolveOuterEndSpawn(class_3218 end) {
        int x = OUTER_END_RADIUS;
        int z = 0;
        int y = end.method_8624(class_2902.class_2903.field_13203, x, z);
        // If method_8624 gives 0 or less at (1024, 0), y becomes 60 and a block is set at y 59,
        // just below the spawn point.
        if (y <= 0) {
            y = 60;
            end.method_8501(new class_2338(x, y - 1, z), class_2246.field_10540.method_9564());
        }
        return new class_2338(x, y, z);
    }
}
