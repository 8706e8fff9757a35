package com.example.mcsrranked.sim.model;

public enum PlayerStatus {
    ONLINE,
    OFFLINE,
    COMPLETE,
    FORFEIT,
    LEAVE;

    /** @return true while the player is still connected to the match */
    public boolean isOnline() {
        return this != OFFLINE && this != LEAVE;
    }
}
