// Stand-in of Minecraft 1.16.1 net.minecraft.class_2889 (HandshakeC2SPacket): handshake to a network state.
package net.minecraft;

public class class_2889 implements class_2596<class_2547> {
    /**
     * The arguments are dropped; Minecraft's packet keeps them to send.
     */
    public class_2889(String address, int port, class_2539 intendedState) {
    }
}
