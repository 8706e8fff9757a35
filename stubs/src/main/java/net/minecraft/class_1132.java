// Stand-in of Minecraft 1.16.1 net.minecraft.class_1132 (IntegratedServer): the single-player server.
package net.minecraft;

import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public class_1132(Thread serverThread, class_310 client, class_5318.class_5319 registryTracker, class_32.class_5143 session,
                      class_3283<class_3288> packManager, class_5350 resourceManager, class_5219 saveProperties,
                      MinecraftSessionService sessionService, GameProfileRepository profileRepository, class_3312 userCache,
                      class_3950 progressListenerFactory) {
        // Only the thread and save properties reach the superclass here, whereas Minecraft passes
        // the other arguments up as well.
        super(serverThread, saveProperties);
    }
}
