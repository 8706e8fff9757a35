/*
 * Keeps at most one queue toast tracked. onUpdate adds a QueueToast on the client thread when none
 * is tracked, and that toast redraws every frame from MCSRRankedSimulatorClient's current queue
 * and online match. clear only flags the tracked toast as hidden and forgets it. The toast then
 * hides itself on its next frame, and also whenever the queue is gone or the match is playing.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchQueue;
import com.example.mcsrranked.sim.model.OnlineMatch;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_4587;

/**
 * Queue status (type, queue time, opponent) shown as a toast on every screen while a queue is active.
 * The toast reads the current queue each frame and hides itself when the queue is gone or the match is playing.
 */
public final class QueueInfoHud {
    private static final QueueInfoHud INSTANCE = new QueueInfoHud();
    private volatile QueueToast toast;

    private QueueInfoHud() {
    }

    public static QueueInfoHud getInstance() {
        return INSTANCE;
    }

    /** The queue or match changed: makes sure the toast is shown. */
    public void onUpdate() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> {
            // The null check runs on the client thread, so repeated onUpdate calls add only one
            // toast until it is cleared.
            if (this.toast == null) {
                this.toast = new QueueToast();
                client.method_1566().method_1999(this.toast);
            }
        });
    }

    public void onQueueCancelled() {
        this.clear();
    }

    public void clear() {
        QueueToast current = this.toast;
        if (current != null) {
            // The flag makes the old toast hide on its next frame, even if a new toast has been
            // added in the meantime.
            current.hidden = true;
        }
        this.toast = null;
    }

    private final class QueueToast implements class_368 {
        private volatile boolean hidden;

        @Override
        public class_368.class_369 method_1986(class_4587 matrices, class_374 manager, long startTime) {
            MatchQueue queue = MCSRRankedSimulatorClient.getCurrentQueue().orElse(null);
            OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
            if (this.hidden || queue == null || (match != null && match.getStatus().isPlaying())) {
                // The field is reset only while it still points at this toast, so a newer toast is
                // not forgotten.
                if (QueueInfoHud.this.toast == this) {
                    QueueInfoHud.this.toast = null;
                }
                return class_368.class_369.field_2209;
            }
            class_327 textRenderer = class_310.method_1551().field_1772;
            class_332.method_25294(matrices, 0, 0, 160, 32, 0xE0101010);
            // Seconds since the queue started; 125 s prints as 2:05.
            long seconds = (System.currentTimeMillis() - queue.getStartTime()) / 1000L;
            textRenderer.method_27517(matrices, new class_2588("projectelo.text.match_type." + queue.getType().name().toLowerCase(Locale.ROOT))
                    .method_27693(String.format(" %d:%02d", seconds / 60, seconds % 60))
                    .method_27692(class_124.field_1054), 5, 6, 0xFFFFFF);
            // The second line shows the searching text until setOpponent fills in the opponent.
            textRenderer.method_27517(matrices, queue.getOpponent() == null
                    ? new class_2588("projectelo.text.searching_opponent")
                    : new class_2588("projectelo.text.opponent").method_27693(": ").method_10852(new class_2585(queue.getOpponent().getNickname())), 5, 18, 0xFFFFFF);
            return class_368.class_369.field_2210;
        }
    }
}
