/*
 * Static helpers that act on the instance returned by class_310.method_1551() and, for some
 * methods, on the server from its method_1576(). Each method returns without effect when that
 * instance is null, and the server-based ones also return when the server is null. They clear the
 * current screen, switch every server player's game mode, restore permissions and command trees
 * after a match, and route system chat lines into MatchChatWidget.
 */
package com.example.mcsrranked.sim.client;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.world.TimerBridge;

import net.minecraft.class_1132;
import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.class_445;

public final class RankedClientUtils {
    private RankedClientUtils() {
    }

    public static void closeScreen() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // Passing null to method_1507 removes whatever screen is open.
        class_437 currentScreen = client.field_1755;
        if (currentScreen instanceof class_445) {
            client.method_1507(null);
        } else {
            client.method_1507(null);
        }
    }

    public static void changeSpectate() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1576() == null) {
            return;
        }
        // Every player in the server's player list gets the same mode, field_9219, so no player is
        // skipped.
        for (class_3222 player : client.method_1576().method_3760().method_14571()) {
            player.method_7336(class_1934.field_9219);
        }
    }

    /**
     * 对局结束后恢复作弊权限、玩家权限等级与命令树；未开启终局观战时恢复计时。
     */
    public static void resumeWorldAfterMatchEnd() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        class_1132 server = client.method_1576();
        if (server == null) {
            return;
        }
        server.method_3760().method_14607(true);
        // The permission update is skipped when there is no local player yet.
        if (client.field_1724 != null) {
            // The level comes from the server, looked up by the local player's profile, so it
            // matches what the server now grants.
            client.field_1724.method_3147(server.method_3835(client.field_1724.method_7334()));
        }
        // The command tree is resent to each player because the commands it lists depend on the
        // permissions just restored.
        for (class_3222 player : server.method_3760().method_14571()) {
            server.method_3734().method_9241(player);
        }
        // When spectating at the end is enabled, the timer stays paused.
        if (!SimulatorOptions.get().isSpectateAtEnds()) {
            TimerBridge.unpauseTimer();
        }
    }

    /**
     * 非客户端线程调用时，经 {@code execute} 转到客户端线程再推入 {@link MatchChatWidget}。
     */
    public static void addMessage(class_2561 message) {
        class_310 client = class_310.method_1551();
        if (client == null || message == null) {
            return;
        }
        // On the client thread the message is added at once. Elsewhere it is queued, so the widget
        // is only touched from that thread.
        if (client.method_18854()) {
            MatchChatWidget.addSystemChat(message, true);
        } else {
            client.execute(() -> MatchChatWidget.addSystemChat(message, true));
        }
    }
}
