// Stand-in of Mojang authlib's YggdrasilAuthenticationService: makes the (offline, empty) session service and profile repository.
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.net.Proxy;

public class YggdrasilAuthenticationService {
    public YggdrasilAuthenticationService(Proxy proxy, String clientToken) {
    }

    public MinecraftSessionService createMinecraftSessionService() {
        return new MinecraftSessionService() {
        };
    }

    public GameProfileRepository createProfileRepository() {
        return new GameProfileRepository() {
        };
    }
}
