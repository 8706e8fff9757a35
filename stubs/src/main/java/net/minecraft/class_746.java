// Stand-in of Minecraft 1.16.1 net.minecraft.class_746 (ClientPlayerEntity): the local player in a joined world.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_746 {
    public final class_634 field_3944;
    public final class_1661 field_7514 = new class_1661();
    private final GameProfile profile;
    private int clientPermissionLevel;

    public class_746(class_634 networkHandler, GameProfile profile) {
        this.field_3944 = networkHandler;
        this.profile = profile;
    }

    /** getUuid */
    public UUID method_5667() {
        return this.profile.getId();
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return this.profile;
    }

    /** setClientPermissionLevel */
    public void method_3147(int level) {
        this.clientPermissionLevel = level;
    }

    /** sendChatMessage: there is no connection to send it on in the stand-in. */
    public void method_3142(String message) {
    }
}
