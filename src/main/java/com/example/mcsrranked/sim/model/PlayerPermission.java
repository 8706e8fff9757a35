package com.example.mcsrranked.sim.model;

/** Permission level of a player, by API roleType (0 player, 1 coal, 2 iron, 3 diamond sponsor). */
public enum PlayerPermission {
    PLAYER,
    COAL_SPONSOR,
    IRON_SPONSOR,
    DIAMOND_SPONSOR
}
