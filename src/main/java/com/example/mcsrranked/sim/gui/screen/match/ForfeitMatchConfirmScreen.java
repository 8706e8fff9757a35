/*
 * Asks the player to confirm leaving a ranked match, keeping the yes button disabled until a
 * cooldown counted in ticks runs out. method_25426 builds the two buttons and resets the tick
 * counter. method_25393 counts ticks and enables yes once getCooldown is reached, while
 * method_25394 draws a dimmed countdown over yes as long as it stays disabled. A yes click during
 * a RUNNING online match emits "p$forfeit" and sets waiting; from then on rendering hides the
 * buttons and shows a wait message, and escape no longer closes the screen.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.OnlineMatch;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

public class ForfeitMatchConfirmScreen extends RankedScreen {
    private final Runnable callback;
    /**
     * Creation time in milliseconds, compared with the match's forfeit timer in getCooldown.
     */
    private final long startTime = System.currentTimeMillis();
    private class_4185 forfeitButton;
    /**
     * Ticks since the last method_25426 call; drives both the enable check in method_25393 and the
     * countdown text.
     */
    private int elapsedTicks;
    /**
     * Set once forfeit is emitted and never cleared in this class, so the screen stays in its wait
     * state.
     */
    private boolean waiting;

    public ForfeitMatchConfirmScreen(class_437 parent) {
        this(parent, () -> {
        });
    }

    public ForfeitMatchConfirmScreen(class_437 parent, Runnable callback) {
        super(parent, new class_2588("projectelo.text.confirm_leave_match").method_27695(class_124.field_1061, class_124.field_1067));
        // A null callback is replaced by a no-op, so getRunnable never returns null.
        this.callback = callback != null ? callback : () -> {
        };
    }

    public Runnable getRunnable() {
        return this.callback;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.forfeitButton = this.method_25411(new class_4185(this.field_22789 / 2 - 102, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.YES.text(), button -> {
            // With no online match, or one not RUNNING, the click does nothing and the screen
            // stays open.
            if (MCSRRankedSimulatorClient.getOnlineMatch().map(match -> match.getStatus() == MatchStatus.RUNNING).orElse(false)) {
                LocalRankedSimulator.getInstance().emit("p$forfeit");
                this.waiting = true;
            }
        }));
        // Because elapsedTicks is reset right after yes is disabled, every call to method_25426
        // restarts the full countdown.
        this.forfeitButton.field_22763 = false;
        this.elapsedTicks = 0;
        this.method_25411(new class_4185(this.field_22789 / 2 + 2, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.NO.text(), button -> this.close()));
    }

    @Override
    public void method_25394(class_4587 ms, int mouseX, int mouseY, float delta) {
        this.method_25420(ms);
        if (this.waiting) {
            // The buttons are only hidden, not removed, and the wait message is the only thing
            // drawn over the background.
            this.field_22791.forEach(button -> button.field_22764 = false);
            this.method_27534(ms, this.field_22793, new class_2588("projectelo.title.wait_a_moment"), this.field_22789 / 2, this.field_22790 / 2 - 10, 0xFFFFFF);
            return;
        }
        super.method_25394(ms, mouseX, mouseY, delta);
        this.method_27534(ms, this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 50, 0xFFFFFF);
        if (this.forfeitButton != null && !this.forfeitButton.field_22763) {
            method_25294(ms, this.forfeitButton.field_22760, this.forfeitButton.field_22761, this.forfeitButton.field_22760 + this.forfeitButton.method_25368(), this.forfeitButton.field_22761 + this.forfeitButton.method_25364(), 0x96000000);
            // Remaining time in tenths of a second, at two 50 ms ticks per tenth, with +1 rounding
            // up: with a 60-tick cooldown, elapsedTicks 0 gives 31, shown as "3.1...", and 58
            // gives 2, shown as "0.2...".
            final int countdown = (this.getCooldown() - this.elapsedTicks) / 2 + 1;
            this.method_27534(ms, this.field_22793, new class_2585(String.format("%d.%d...", countdown / 10, countdown % 10)),
                    this.forfeitButton.field_22760 + this.forfeitButton.method_25368() / 2,
                    this.forfeitButton.field_22761 + (this.forfeitButton.method_25364() - 8) / 2, 0xFFFFFF);
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // The post-increment compares the old count, so a cooldown of 60 enables yes on the 61st
        // tick. getCooldown is re-read every tick, so a changed forfeit timer moves the deadline.
        if (this.elapsedTicks++ >= this.getCooldown() && this.forfeitButton != null) {
            this.forfeitButton.field_22763 = true;
        }
    }

    @Override
    public boolean method_25422() {
        return !this.waiting;
    }

    private int getCooldown() {
        // The forfeit timer is treated as an absolute millisecond time and measured from this
        // screen's creation.
        final Long forfeitAt = MCSRRankedSimulatorClient.getOnlineMatch().map(OnlineMatch::getForfeitTimer).orElse(null);
        if (forfeitAt == null) {
            return 3000 / 50;
        }

        // The cast applies to the Math.max result before the division. The cooldown is at least
        // 3000 ms, or 60 ticks, which is also the value with no timer; a timer 10000 ms after
        // startTime gives 200 ticks.
        return (int) Math.max(forfeitAt - this.startTime, 3000) / 50;
    }
}
