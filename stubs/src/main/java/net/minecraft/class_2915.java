// Stand-in of Minecraft 1.16.1 net.minecraft.class_2915 (LoginHelloC2SPacket): login with a profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_2915 implements class_2596<class_2547> {
    /**
     * The profile is dropped; Minecraft's packet keeps it to send.
     */
    public class_2915(GameProfile profile) {
    }
}
