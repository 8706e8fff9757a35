// Stand-in of Minecraft 1.16.1 net.minecraft.class_3218 (ServerWorld): a server dimension.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer field_13959;

    public class_3218(MinecraftServer server) {
        this.field_13959 = server;
    }

    public MinecraftServer method_8503() {
        return this.field_13959;
    }

    /**
     * The seed is 0 here, and the other getters give null or 0, where Minecraft reads the live
     * world.
     */
    public long method_8412() {
        return 0L;
    }

    public class_26 method_17983() {
        return null;
    }

    public class_5138 method_27056() {
        return null;
    }

    public class_3215 method_14178() {
        return null;
    }

    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        return 0;
    }
}
