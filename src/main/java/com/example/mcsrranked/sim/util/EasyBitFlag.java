package com.example.mcsrranked.sim.util;

/** A 64-bit set of flags held as one number. */
public class EasyBitFlag {
    private volatile long value;

    public EasyBitFlag(long value) {
        this.value = value;
    }

    public long getFlagValue() {
        return this.value;
    }

    public void setFlagValue(long value) {
        this.value = value;
    }
}
