// Stand-in of Minecraft 1.16.1 net.minecraft.class_3242 (ServerNetworkIo): the server's local address.
package net.minecraft;

import java.net.SocketAddress;

public class class_3242 {
    public SocketAddress method_14353() {
        return null;
    }
}
