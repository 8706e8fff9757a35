// Stand-in of Minecraft 1.16.1 net.minecraft.class_320 (Session): the signed-in (offline) account.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_320 {
    private final String username;
    private final UUID uuid;

    public class_320(String username, UUID uuid) {
        this.username = username;
        this.uuid = uuid;
    }

    /** getUsername */
    public String method_1676() {
        return this.username;
    }

    /** getUuid: the UUID without dashes, as Minecraft keeps it. */
    public String method_1673() {
        return this.uuid.toString().replace("-", "");
    }

    /** getProfile */
    public GameProfile method_1677() {
        return new GameProfile(this.uuid, this.username);
    }
}
