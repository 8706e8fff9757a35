/*
 * Holds the settings of the most-progress private-room mode, read from a socket payload or set one
 * by one, and written back by toDataString as four colon-joined fields. The payload constructor
 * reads the fields in the order toDataString writes them, so the two must change together.
 */
package com.example.mcsrranked.sim.model.gamemode;

import com.example.mcsrranked.sim.local.SocketPayload;

/** Most-progress mode: every {@code eliminationTime} the {@code eliminationPlayers} furthest behind are out. */
public class MostPercentGameMode implements GameMode {
    private int eliminationTime;
    private int eliminationPlayers;
    private boolean enableResetScore;
    private boolean enableDisplayScore;

    public MostPercentGameMode() {
    }

    public MostPercentGameMode(SocketPayload payload) {
        // An empty payload keeps every field at 0 and false, the same as the no-argument
        // constructor.
        if (!payload.hasNext()) {
            return;
        }
        this.eliminationTime = payload.getNextInteger();
        this.eliminationPlayers = payload.getNextInteger();
        this.enableResetScore = payload.getNextBoolean();
        this.enableDisplayScore = payload.getNextBoolean();
    }

    @Override
    public String getType() {
        return "most";
    }

    @Override
    public String toDataString() {
        // With time 60, players 1, reset on and display off, this gives "60:1:true:false", with
        // the booleans printed as Java prints them.
        return this.eliminationTime + ":" + this.eliminationPlayers + ":" + this.enableResetScore + ":" + this.enableDisplayScore;
    }

    public int getEliminationTime() {
        return this.eliminationTime;
    }

    public void setEliminationTime(int eliminationTime) {
        this.eliminationTime = eliminationTime;
    }

    public int getEliminationPlayers() {
        return this.eliminationPlayers;
    }

    public void setEliminationPlayers(int eliminationPlayers) {
        this.eliminationPlayers = eliminationPlayers;
    }

    public boolean isEnableResetScore() {
        return this.enableResetScore;
    }

    public void setEnableResetScore(boolean enableResetScore) {
        this.enableResetScore = enableResetScore;
    }

    public boolean isEnableDisplayScore() {
        return this.enableDisplayScore;
    }

    public void setEnableDisplayScore(boolean enableDisplayScore) {
        this.enableDisplayScore = enableDisplayScore;
    }
}
