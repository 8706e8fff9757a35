/*
 * Holds a single fixed UUID, built as a name-based UUID from a constant string, so it is the same
 * on every run.
 */
package com.example.mcsrranked.sim.local;

import java.nio.charset.StandardCharsets;

/** The fixed demo account ("Simulator"). */
public final class DemoAccount {
    public static final java.util.UUID UUID =
            java.util.UUID.nameUUIDFromBytes("mcsrranked-sim:Simulator".getBytes(StandardCharsets.UTF_8));

    private DemoAccount() {
    }
}
