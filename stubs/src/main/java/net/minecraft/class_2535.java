// Stand-in of Minecraft 1.16.1 net.minecraft.class_2535 (ClientConnection): a local connection (no transport here).
package net.minecraft;

import java.net.SocketAddress;

public class class_2535 {
    public static class_2535 method_10769(SocketAddress address) {
        return new class_2535();
    }

    public boolean method_10758() {
        return false;
    }

    public void method_10747(class_2561 reason) {
    }

    public void method_10763(class_2547 listener) {
    }

    public void method_10743(class_2596<?> packet) {
    }
}
