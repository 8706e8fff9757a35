/*
 * Edits the SimulatorOptions singleton directly. Each option button gets its label as a supplier,
 * so the text is built from the options whenever the widget asks for it, and its callback either
 * flips a boolean or steps an enum to its next value. The buttons form two columns of 150, with a
 * button for the live HUD editor and a Done button below them.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.widget.options.OptionButtonWidget;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/** The options the simulator reads: bot, queue, end-of-match spectating, transition and world pre-generation. */
public class RankedOptionsScreen extends RankedScreen {
    public RankedOptionsScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.title.options"));
    }

    /** {@code value + suffix}, or the "off" text when the value is 0 or less. */
    public static String getOffValueString(int value, String suffix) {
        // Examples: (0, "s") and (-5, "s") both give the off text, while (30, "s") gives "30s".
        return value <= 0 ? RankedScreenTexts.OFF.text().getString() : value + suffix;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The suppliers and callbacks all share this one instance.
        SimulatorOptions opt = SimulatorOptions.get();
        // The columns start 155 pixels left of the centre and 5 pixels right of it, leaving a
        // 10-pixel gap between two 150-wide buttons.
        int left = this.field_22789 / 2 - 155;
        int right = this.field_22789 / 2 + 5;
        int y = this.field_22790 / 6;
        this.method_25411(new OptionButtonWidget(() -> label("projectelo.option.bot_difficulty", opt.getBotDifficulty().getText()),
                b -> opt.setBotDifficulty(opt.getBotDifficulty().next())).setDimension(left, y, 150, 20));
        // The label key comes from the queue type's name in lower case, while cycleMatchQueueType
        // does the stepping inside the options.
        this.method_25411(new OptionButtonWidget(() -> label("projectelo.option.queue_type",
                new class_2588("projectelo.queue_type." + opt.getMatchQueueType().name().toLowerCase(Locale.ROOT))),
                b -> opt.cycleMatchQueueType()).setDimension(right, y, 150, 20));
        this.method_25411(new OptionButtonWidget(() -> toggle("projectelo.option.bot_queue_casual", opt.isBotQueueCasual()),
                b -> opt.setBotQueueCasual(!opt.isBotQueueCasual())).setDimension(left, y + 24, 150, 20));
        this.method_25411(new OptionButtonWidget(() -> toggle("projectelo.option.spectate_at_ends", opt.isSpectateAtEnds()),
                b -> opt.setSpectateAtEnds(!opt.isSpectateAtEnds())).setDimension(right, y + 24, 150, 20));
        this.method_25411(new OptionButtonWidget(() -> label("projectelo.option.transition_type", opt.getTransitionType().getText()),
                b -> opt.setTransitionType(opt.getTransitionType().next())).setDimension(left, y + 48, 150, 20));
        this.method_25411(new OptionButtonWidget(() -> toggle("projectelo.option.pre_generate_all_dimensions", opt.isPreGenerateAllDim()),
                b -> opt.setPreGenerateAllDim(!opt.isPreGenerateAllDim())).setDimension(right, y + 48, 150, 20));
        // The gap is 36 pixels instead of 24, which sets the HUD editor apart from the options.
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, y + 84, 200, 20, new class_2588("projectelo.title.match_live_hud"),
                b -> this.openScreen(new LiveMatchGuiEditScreen(this))));
        // Done is placed at a fixed 28 pixels from the bottom, whatever the screen height.
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 - 28, 200, 20, RankedScreenTexts.DONE.text(), b -> this.close()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        this.drawCenteredTextWithShadow(matrices, this.field_22785, this.field_22789 / 2, 15, 0xFFFFFF);
        super.method_25394(matrices, mouseX, mouseY, delta);
    }

    /**
     * Builds "key: value" from a translated key and a text.
     */
    private static class_2561 label(String key, class_2561 value) {
        return new class_2588(key).method_27693(": ").method_10852(value);
    }

    /**
     * Uses the shared ON and OFF texts for the value.
     */
    private static class_2561 toggle(String key, boolean on) {
        return label(key, on ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
    }
}
