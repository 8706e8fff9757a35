/*
 * Match chat input box that also draws a chat log shared by every instance. The static adders
 * append to a list capped at 100 entries and may echo a message to the in-game chat HUD. Pressing
 * Enter emits the typed text as p$chat to the local simulator and clears the box; the widget never
 * adds that text to the log itself, so it appears only once something calls an adder. Rendering
 * draws up to the last 8 messages on a translucent strip just above the box, then the box.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Pre- and post-match chat: the input box sends {@code p$chat} on Enter, and the recent messages of the shared
 * (static) chat log are drawn above it. The static adders run on the client thread.
 */
public class MatchChatWidget extends class_342 {
    /**
     * The oldest entries are dropped once the log grows past this count.
     */
    private static final int MAX_MESSAGES = 100;
    private static final int SHOWN_MESSAGES = 8;
    private static final List<class_2561> MESSAGES = new ArrayList<>();
    private final class_327 textRenderer;

    public MatchChatWidget(class_327 textRenderer, int x, int y, int width, class_437 screen) {
        super(textRenderer, x, y, width, 20, new class_2585(""));
        this.textRenderer = textRenderer;
        // Typed input is limited to 256 characters.
        this.method_1880(256);
    }

    /** Adds a message; with {@code notify}, it also goes to the in-game chat while no screen is open. */
    public static void addSystemChat(class_2561 message, boolean notify) {
        MESSAGES.add(message);
        if (MESSAGES.size() > MAX_MESSAGES) {
            // Each call adds exactly one entry, so removing the head once keeps the size at most
            // 100.
            MESSAGES.remove(0);
        }
        class_310 client = class_310.method_1551();
        // A message is echoed only when notify is set, no screen is open, the HUD exists, and the
        // background-chat notification option is on.
        if (notify && client.field_1755 == null && client.field_1705 != null && SimulatorOptions.get().isNotificationBackgroundChat()) {
            client.field_1705.method_1743().method_1812(message);
        }
    }

    public static void addPlayerChat(OnlinePlayer player, String message, boolean notify) {
        addSystemChat(new class_2585(player.getNickname() + ": ").method_27692(class_124.field_1054)
                .method_10852(new class_2585(message).method_27692(class_124.field_1068)), notify);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are the GLFW key codes for Enter and keypad Enter. An empty box falls
        // through to normal key handling.
        if ((keyCode == 257 || keyCode == 335) && !this.method_1882().isEmpty()) {
            LocalRankedSimulator.getInstance().emit("p$chat", this.method_1882());
            this.method_1852("");
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        int shown = Math.min(SHOWN_MESSAGES, MESSAGES.size());
        // Each line is 10 px tall. With 8 messages, the first line starts at box y-82 and the last
        // ends at y-2, just above the box; the background starts 2 px higher.
        int top = this.field_22761 - 2 - shown * 10;
        if (shown > 0) {
            class_332.method_25294(matrices, this.field_22760, top - 2, this.field_22760 + this.field_22758, this.field_22761 - 2, 0x80000000);
        }
        for (int i = 0; i < shown; i++) {
            // Index size-shown+i walks the newest messages from oldest to newest, so the latest
            // message is drawn at the bottom.
            this.textRenderer.method_27517(matrices, MESSAGES.get(MESSAGES.size() - shown + i), this.field_22760 + 2, top + i * 10, 0xFFFFFF);
        }
        super.method_25394(matrices, mouseX, mouseY, delta);
    }
}
