package com.example.mcsrranked.sim.world;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.class_2170;
import net.minecraft.class_3262;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_5350;

/** The data packs and loaded server resources a world is started with (shared between worlds of the default packs). */
public class WorldResourceManager {
    private final class_3283<class_3288> resourcePackManager;
    private final class_5350 serverResourceManager;

    public WorldResourceManager(class_3283<class_3288> resourcePackManager, class_5350 serverResourceManager) {
        this.resourcePackManager = resourcePackManager;
        this.serverResourceManager = serverResourceManager;
    }

    /** Loads the server resources of the given packs, as vanilla does before starting an integrated server. */
    public static CompletableFuture<class_5350> createServer(List<class_3262> packs, class_2170.class_5364 environment,
            int functionPermissionLevel, Executor prepareExecutor, Executor applyExecutor) {
        return class_5350.method_29466(packs, environment, functionPermissionLevel, prepareExecutor, applyExecutor);
    }

    public class_3283<class_3288> getResourcePackManager() {
        return this.resourcePackManager;
    }

    public class_5350 getServerResourceManager() {
        return this.serverResourceManager;
    }
}
