/*
 * Builds a nickname from a head word, an optional underscore, a tail word and an optional number
 * from 0 to 99, then lowercases the whole name one time in four.
 */
package com.example.mcsrranked.sim.local;

import java.util.Random;

/** Makes a plausible player nickname; the same {@link Random} state gives the same name. */
public final class RandomOpponentNickGenerator {
    private static final String[] HEADS = {
        "Ash", "Blaze", "Cinder", "Dusk", "Ember", "Frost", "Grim", "Hollow", "Iron", "Jade", "Kite", "Lumen",
        "Moss", "Nox", "Onyx", "Pale", "Quartz", "Rune", "Sable", "Thorn", "Umber", "Vex", "Wisp", "Zephyr"
    };
    private static final String[] TAILS = {
        "fall", "wood", "stride", "runner", "born", "craft", "vale", "fang", "shade", "wing", "pearl", "spark",
        "bloom", "rift", "hawk", "byte"
    };

    private RandomOpponentNickGenerator() {
    }

    /**
     * Draws from rng in a fixed order, five or six times depending on whether a number is added,
     * so later draws from a shared Random shift with the result. Example: Frost, underscore, fang
     * and 42 give Frost_fang42, or frost_fang42 when lowercased.
     */
    public static String generate(Random rng) {
        StringBuilder nick = new StringBuilder(HEADS[rng.nextInt(HEADS.length)]);
        if (rng.nextBoolean()) {
            nick.append('_');
        }
        nick.append(TAILS[rng.nextInt(TAILS.length)]);
        if (rng.nextInt(3) == 0) {
            nick.append(rng.nextInt(100));
        }
        return rng.nextInt(4) == 0 ? nick.toString().toLowerCase() : nick.toString();
    }
}
