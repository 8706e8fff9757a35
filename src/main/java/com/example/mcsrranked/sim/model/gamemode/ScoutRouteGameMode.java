/*
 * Holds the scout-route mode settings, a scout time and five switches, filled from a socket
 * payload or by setters and written back by toDataString as six colon-joined fields. The payload
 * constructor reads an integer and then five booleans in the order toDataString writes them, so
 * moving a field means changing both.
 */
package com.example.mcsrranked.sim.model.gamemode;

import com.example.mcsrranked.sim.local.SocketPayload;

/** Scout-route mode: players scout the seed for {@code scoutTime} before the run. */
public class ScoutRouteGameMode implements GameMode {
    private int scoutTime;
    private boolean enableFreeScout;
    private boolean enableCheat;
    private boolean enableSeed;
    private boolean allowMultipleCompletions;
    /**
     * This is read through shouldResetTimer rather than an is-getter, and it is the last value in
     * both the payload order and the data string.
     */
    private boolean resetTimer;

    public ScoutRouteGameMode() {
    }

    public ScoutRouteGameMode(SocketPayload payload) {
        // With nothing left in the payload, the mode keeps its defaults: scout time 0 and every
        // switch off.
        if (!payload.hasNext()) {
            return;
        }
        this.scoutTime = payload.getNextInteger();
        this.enableFreeScout = payload.getNextBoolean();
        this.enableCheat = payload.getNextBoolean();
        this.enableSeed = payload.getNextBoolean();
        this.allowMultipleCompletions = payload.getNextBoolean();
        this.resetTimer = payload.getNextBoolean();
    }

    @Override
    public String getType() {
        return "scout";
    }

    @Override
    public String toDataString() {
        // For example, scout time 120 with only free scout and timer reset on gives
        // "120:true:false:false:false:true".
        return this.scoutTime + ":" + this.enableFreeScout + ":" + this.enableCheat + ":" + this.enableSeed
                + ":" + this.allowMultipleCompletions + ":" + this.resetTimer;
    }

    public int getScoutTime() {
        return this.scoutTime;
    }

    public void setScoutTime(int scoutTime) {
        this.scoutTime = scoutTime;
    }

    public boolean isEnableFreeScout() {
        return this.enableFreeScout;
    }

    public void setEnableFreeScout(boolean enableFreeScout) {
        this.enableFreeScout = enableFreeScout;
    }

    public boolean isEnableCheat() {
        return this.enableCheat;
    }

    public void setEnableCheat(boolean enableCheat) {
        this.enableCheat = enableCheat;
    }

    public boolean isEnableSeed() {
        return this.enableSeed;
    }

    public void setEnableSeed(boolean enableSeed) {
        this.enableSeed = enableSeed;
    }

    public boolean isAllowMultipleCompletions() {
        return this.allowMultipleCompletions;
    }

    public void setAllowMultipleCompletions(boolean allowMultipleCompletions) {
        this.allowMultipleCompletions = allowMultipleCompletions;
    }

    public boolean shouldResetTimer() {
        return this.resetTimer;
    }

    public void setResetTimer(boolean resetTimer) {
        this.resetTimer = resetTimer;
    }
}
