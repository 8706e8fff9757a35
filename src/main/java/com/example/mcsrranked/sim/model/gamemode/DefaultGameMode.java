package com.example.mcsrranked.sim.model.gamemode;

/** The plain race to the dragon; it has no settings. */
public class DefaultGameMode implements GameMode {
    @Override
    public String getType() {
        return "default";
    }

    @Override
    public String toDataString() {
        return "";
    }
}
