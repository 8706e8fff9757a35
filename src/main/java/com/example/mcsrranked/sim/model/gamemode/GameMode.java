package com.example.mcsrranked.sim.model.gamemode;

/** A private-room game mode; travels as {@code getType() + ":" + toDataString()}, fields joined with ':'. */
public interface GameMode {
    String getType();

    String toDataString();
}
