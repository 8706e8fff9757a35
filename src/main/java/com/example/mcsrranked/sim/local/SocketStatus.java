package com.example.mcsrranked.sim.local;

/** Connection state of the local socket simulator, which is always connected. */
public enum SocketStatus {
    CONNECTED
}
