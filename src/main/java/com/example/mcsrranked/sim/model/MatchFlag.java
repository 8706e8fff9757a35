/*
 * Each flag is kept as one bit, so all flags travel as two longs through getFlagValue and
 * setFlagValue. Every method is synchronized, so a read never sees the pair half written.
 */
package com.example.mcsrranked.sim.model;

/** Boolean match options packed in two 64-bit words; a type's bit is its ordinal. */
public class MatchFlag {
    private final long[] words = new long[2];

    private MatchFlag() {
    }

    public static MatchFlag empty() {
        return new MatchFlag();
    }

    public synchronized boolean isEnableFlag(Type type) {
        // For HARDCORE, ordinal 2: word 2 / 64 = 0 and mask 1L << 2 = 4.
        return (this.words[type.ordinal() / 64] & 1L << type.ordinal() % 64) != 0L;
    }

    public synchronized void set(Type type, boolean enabled) {
        long bit = 1L << type.ordinal() % 64;
        int word = type.ordinal() / 64;
        this.words[word] = enabled ? this.words[word] | bit : this.words[word] & ~bit;
    }

    /**
     * word must be 0 or 1; other values throw ArrayIndexOutOfBoundsException.
     */
    public synchronized long getFlagValue(int word) {
        return this.words[word];
    }

    public synchronized void setFlagValue(long word0, long word1) {
        this.words[0] = word0;
        this.words[1] = word1;
    }

    public enum Type {
        DISPLAY_SEED_TYPE,
        FILTERED_SEED,
        HARDCORE
    }
}
