/*
 * Callback given one socket event's arguments, to read in order from the payload.
 */
package com.example.mcsrranked.sim.local;

@FunctionalInterface
public interface SocketEventListener {
    void onEvent(SocketPayload payload);
}
