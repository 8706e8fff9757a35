package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.api.RankedApiClient;

import java.util.UUID;

import net.minecraft.class_310;

/** UUID of the player signed in to the Minecraft client. */
public final class LocalPlayerIdentity {
    private LocalPlayerIdentity() {
    }

    /** The session UUID, or null when there is no client session yet. */
    public static UUID peekSessionUuid() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1548() == null) {
            return null;
        }
        try {
            return RankedApiClient.parseUuid(client.method_1548().method_1673());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The session UUID, falling back to the demo account without a session. */
    public static UUID resolve() {
        UUID uuid = peekSessionUuid();
        return uuid != null ? uuid : DemoAccount.UUID;
    }
}
