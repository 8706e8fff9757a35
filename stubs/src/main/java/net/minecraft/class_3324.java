// Stand-in of Minecraft 1.16.1 net.minecraft.class_3324 (PlayerManager): the server's players.
package net.minecraft;

import java.util.List;
import java.util.UUID;

public class class_3324 {
    public List<class_3222> method_14571() {
        return List.of();
    }

    public class_3222 method_14602(UUID uuid) {
        return null;
    }

    public void method_14607(boolean cheatsAllowed) {
    }
}
