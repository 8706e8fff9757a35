/*
 * Provides an editor screen for the live-match HUD, drawing a preview of that HUD on top of its
 * own option buttons and sliders, built from a fixed sample match. Clicking empty space or
 * pressing Ctrl plus an arrow key moves the HUD by writing its position into the shared
 * SimulatorOptions instance. The scale and opacity sliders write to the same options object. Undo
 * restores the position, scale and opacity captured when the screen was opened, and it saves the
 * values it replaces so that redo can apply them once.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.LiveMatchHud;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.widget.options.OptionButtonWidget;
import com.example.mcsrranked.sim.local.MockPlayerFactory;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.google.common.collect.Lists;
import com.mcsrranked.queui.gui.widget.QueUISliderWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Layout editor for the ranked HUD widget.
 */
public class LiveMatchGuiEditScreen extends RankedScreen {
    /**
     * Built once per screen instance, so the preview keeps the same players and splits even when
     * the widgets are rebuilt.
     */
    private final OnlineMatch sampleMatch;
    /**
     * Layout at the time the screen was opened; undo always returns to these values, not to the
     * previous edit.
     */
    private final HudLayoutSnapshot initData;
    /**
     * Layout replaced by the last undo, or null when there is nothing to redo; every new edit
     * clears it.
     */
    private HudLayoutSnapshot redoData;
    /**
     * True when the layout differs from initData through an edit since opening or since the last
     * undo; render uses it to enable the undo button.
     */
    private boolean layoutChanged;
    private class_4185 undoButton;
    private class_4185 redoButton;
    /** Buttons that should only be toggleable while HUD player pace is enabled. */
    private final List<class_4185> paceSettingButtons = new ArrayList<>();

    /**
     * The undo target is captured here, before any widget exists, so it holds the values saved
     * before this screen was opened.
     */
    public LiveMatchGuiEditScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.title.match_live_hud"));
        SimulatorOptions opt = SimulatorOptions.get();
        this.initData = HudLayoutSnapshot.from(opt);
        this.sampleMatch = buildSampleMatch();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The list is emptied first so buttons from an earlier call of this method do not stay in
        // it and get toggled along with the new ones.
        this.paceSettingButtons.clear();

        SimulatorOptions opt = SimulatorOptions.get();
        // The option buttons form two 150-wide columns at center-151 and center+1, leaving a
        // 2-pixel gap, with rows spaced 22 pixels apart.
        method_25411(new OptionButtonWidget(() -> toggleLabel("projectelo.option.toggle_hud", opt.isToggleInfoGui()),
                button -> opt.setToggleInfoGui(!opt.isToggleInfoGui()))
                .setDimension(field_22789 / 2 - 151, field_22790 / 2 - 33, 150, 20));
        method_25411(new OptionButtonWidget(() -> toggleLabel("projectelo.option.show_hud_my_profile", !opt.getShowHudProgress().hideSelf()),
                button -> opt.getShowHudProgress().toggleHideSelf())
                .setDimension(field_22789 / 2 + 1, field_22790 / 2 - 33, 150, 20));

        // Pace toggle: enables or disables the pace-dependent buttons.
        Runnable paceButtonRefresh = () -> paceSettingButtons.forEach(button -> button.field_22763 = opt.isShowHudPlayerPace());
        // Turning pace off disables, but does not hide, the three buttons collected in
        // paceSettingButtons.
        method_25411(new OptionButtonWidget(
                () -> toggleLabel("projectelo.option.show_hud_player_pace", opt.isShowHudPlayerPace()),
                button -> {
                    opt.setShowHudPlayerPace(!opt.isShowHudPlayerPace());
                    paceButtonRefresh.run();
                }).setDimension(field_22789 / 2 - 151, field_22790 / 2 - 11, 150, 20));
        paceSettingButtons.add(method_25411(new OptionButtonWidget(
                () -> toggleLabel("projectelo.option.show_hud_status_icon", opt.isShowHudStatusIcon()),
                button -> opt.setShowHudStatusIcon(!opt.isShowHudStatusIcon()))
                .setDimension(field_22789 / 2 + 1, field_22790 / 2 - 11, 150, 20)));
        paceSettingButtons.add(method_25411(new OptionButtonWidget(
                () -> toggleLabel("projectelo.option.show_hud_fastest_only", opt.getShowHudProgress().fastestOnly()),
                button -> opt.getShowHudProgress().toggleFastestOnly(),
                new class_2588("projectelo.option.show_hud_fastest_only.description"))
                .setDimension(field_22789 / 2 - 151, field_22790 / 2 + 11, 150, 20)));
        paceSettingButtons.add(method_25411(new OptionButtonWidget(
                () -> toggleLabel("projectelo.option.show_hud_inplay_only", opt.getShowHudProgress().inPlayOnly()),
                button -> opt.getShowHudProgress().toggleInPlayOnly(),
                new class_2588("projectelo.option.show_hud_inplay_only.description"))
                .setDimension(field_22789 / 2 + 1, field_22790 / 2 + 11, 150, 20)));

        // Scroll speed is not part of HudLayoutSnapshot, so this slider does not mark the layout
        // changed and undo leaves it as it is. A value of 1.5 is shown as 150 with a percent
        // suffix through getOffValueString.
        method_25429(new QueUISliderWidget(field_22789 / 2 - 75, field_22790 / 2 + 33, 150, 20, Float.class)
                .setText(button -> new class_2588("projectelo.option.hud_scroll_speed").method_11020()
                        .method_27693(": ").method_27693(RankedOptionsScreen.getOffValueString((int) (((Float) button.getValue()).floatValue() * 100f), "%")))
                .setValueRange(0.5, 3.0).setValueStep(0.1)
                .setValueUpdater(opt::getHudScrollSpeed, opt::setHudScrollSpeed));

        // The label shows value times 100, truncated to an int: a scale of 0.75 reads "75%".
        method_25429(new QueUISliderWidget(field_22789 / 2 - 151, field_22790 / 2 + 55, 150, 20, Float.class)
                .setText(button -> new class_2588("projectelo.option.scale_hud").method_11020().method_27693(": ")
                        .method_10852(new class_2585((int) (((Float) button.getValue()).floatValue() * 100f) + "%")))
                .setValueRange(0.2, 3.0).setValueStep(0.05)
                .setValueUpdater(opt::getInfoGuiScale, value -> {
                    opt.setInfoGuiScale(value);
                    markLayoutChanged();
                }));
        method_25429(new QueUISliderWidget(field_22789 / 2 + 1, field_22790 / 2 + 55, 150, 20, Float.class)
                .setText(button -> new class_2588("projectelo.option.opacity_hud").method_11020().method_27693(": ")
                        .method_10852(new class_2585((int) (((Float) button.getValue()).floatValue() * 100f) + "%")))
                .setValueRange(0.0, 1.0).setValueStep(0.05)
                .setValueUpdater(opt::getInfoGuiOpacity, value -> {
                    opt.setInfoGuiOpacity(value);
                    markLayoutChanged();
                }));

        // The three 48-wide buttons at center-75, center-24 and center+27 leave 3-pixel gaps and
        // together span the same 150 pixels as the slider above them.
        undoButton = method_25411(new class_4185(field_22789 / 2 - 75, field_22790 / 2 + 82, 48, 20,
                new class_2588("projectelo.button.undo"), button -> undoLayout()));
        redoButton = method_25411(new class_4185(field_22789 / 2 - 24, field_22790 / 2 + 82, 48, 20,
                new class_2588("projectelo.button.redo"), button -> redoLayout()));
        method_25411(new class_4185(field_22789 / 2 + 27, field_22790 / 2 + 82, 48, 20, RankedScreenTexts.DONE.text(), button -> method_25419()));

        // Runs after the pace buttons are added so that their enabled state matches the saved
        // option as soon as the screen opens.
        paceButtonRefresh.run();
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // The rest of the method needs the client reference, so nothing is drawn while it is null.
        if (field_22787 == null) {
            return;
        }
        method_25420(matrices);
        drawCenteredTextWithShadow(matrices, field_22793, field_22785, field_22789 / 2, 20, 0xFFFFFF);
        drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.gui_position"),
                field_22789 / 2, field_22790 / 2 - 80, 0xFFFFFF);
        drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.gui_position.move"),
                field_22789 / 2, field_22790 / 2 - 69, 0xFFFFFF);
        drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.gui_position.hide"),
                field_22789 / 2, field_22790 / 2 - 54, 0xFFFFFF);

        // The enabled state is recomputed every frame from layoutChanged and redoData, so the undo
        // and redo methods never have to update the buttons directly.
        if (undoButton != null) {
            undoButton.field_22763 = layoutChanged;
        }
        if (redoButton != null) {
            redoButton.field_22763 = redoData != null;
        }
        // While the modifier-key check in class_437 returns true, every widget is hidden so the
        // preview can be seen without the controls over it.
        for (class_364 child : field_22786) {
            if (child instanceof class_339) {
                ((class_339) child).field_22764 = !class_437.method_25442();
            }
        }
        // The HUD preview is drawn after the widgets so it stays on top of them.
        super.method_25394(matrices, mouseX, mouseY, delta);
        LiveMatchHud.getInstance().render(sampleMatch, matrices);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Repositioning happens only when no widget took the click and the button is 0; the HUD is
        // then placed at the cursor as a fraction of screen size, so a click at x 320 on a width
        // of 640 gives 0.5.
        boolean clicked = super.method_25402(mouseX, mouseY, button);
        if (!clicked && button == 0) {
            SimulatorOptions opt = SimulatorOptions.get();
            opt.setInfoGuiPositionX(class_3532.method_15363((float) (mouseX / this.field_22789), 0f, 1f));
            opt.setInfoGuiPositionY(class_3532.method_15363((float) (mouseY / this.field_22790), 0f, 1f));
            markLayoutChanged();
            redoData = null;
        }
        return clicked;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Modifiers must equal exactly 2, the GLFW Control bit, so Ctrl+Shift does not match. Key
        // codes 262 to 265 are the GLFW right, left, down and up arrows.
        if (modifiers == 2 && keyCode >= 262 && keyCode <= 265 && this.field_22787 != null) {
            int moveX = keyCode == 262 ? 1 : (keyCode == 263 ? -1 : 0);
            int moveY = keyCode == 265 ? -1 : (keyCode == 264 ? 1 : 0);
            SimulatorOptions opt = SimulatorOptions.get();
            float scale = opt.getInfoGuiScale();
            // Each step is scale pixels divided by the scaled window width, so the HUD moves by
            // roughly one of its own scaled pixels. With scale 1.0 and a width of 480, x grows by
            // 1/480, about 0.0021, then is clamped to 0 to 1.
            opt.setInfoGuiPositionX(class_3532.method_15363(
                    opt.getInfoGuiPositionX() + (moveX * scale) / this.field_22787.method_22683().method_4486(),
                    0f, 1f));
            opt.setInfoGuiPositionY(class_3532.method_15363(
                    opt.getInfoGuiPositionY() + (moveY * scale) / this.field_22787.method_22683().method_4502(),
                    0f, 1f));
            // The focused element is cleared so that no widget stays focused after the nudge.
            method_25395(null);
            markLayoutChanged();
            redoData = null;
        }
        // Returns false even after moving the HUD.
        return false;
    }

    @Override
    public boolean shouldRenderMatchHud() {
        return false;
    }

    private static class_2561 toggleLabel(String key, boolean on) {
        return new class_2588(key).method_11020().method_27693(": ")
                .method_10852(on ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
    }

    /**
     * Any new edit invalidates a pending redo, because the redo values no longer follow from the
     * current layout.
     */
    private void markLayoutChanged() {
        this.layoutChanged = true;
        this.redoData = null;
    }

    /**
     * Only position, scale and opacity are restored; the toggles and scroll speed keep their
     * current values. The current layout is saved first so redo can bring it back.
     */
    private void undoLayout() {
        SimulatorOptions opt = SimulatorOptions.get();
        this.redoData = HudLayoutSnapshot.from(opt);
        opt.setInfoGuiPositionX(initData.posX);
        opt.setInfoGuiPositionY(initData.posY);
        opt.setInfoGuiScale(initData.scale);
        opt.setInfoGuiOpacity(initData.opacity);
        this.layoutChanged = false;
    }

    /**
     * Redo works only once per undo because redoData is cleared after it is applied.
     */
    private void redoLayout() {
        if (this.redoData == null) {
            return;
        }
        SimulatorOptions opt = SimulatorOptions.get();
        opt.setInfoGuiPositionX(redoData.posX);
        opt.setInfoGuiPositionY(redoData.posY);
        opt.setInfoGuiScale(redoData.scale);
        opt.setInfoGuiOpacity(redoData.opacity);
        this.redoData = null;
        this.layoutChanged = true;
    }

    /**
     * The preview match has three players: two preview players and the local player, or a mock
     * local player when LOCAL_PLAYER is null. One preview player gets an ENTER_NETHER split at
     * 2000; the other gets a LEAVE_MATCH split at 5000 and the LEAVE status, so both states appear
     * in the preview.
     */
    private static OnlineMatch buildSampleMatch() {
        OnlinePlayer preview1 = MockPlayerFactory.createHudPreviewPlayer(1);
        OnlinePlayer preview2 = MockPlayerFactory.createHudPreviewPlayer(2);
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local == null) {
            local = MockPlayerFactory.createLocalPlayer();
        }
        List<OnlinePlayer> players = Lists.newArrayList(preview1, preview2, local);
        OnlineMatch match = new OnlineMatch(MatchType.RANKED, null, players, null, new HashSet<>(), "", 10, null, new MatchOption(), null);
        match.updateSplit(preview1.getUUID(), MatchSplit.ENTER_NETHER, 2000);
        match.updateSplit(preview2.getUUID(), MatchSplit.LEAVE_MATCH, 5000);
        preview2.setStatus(PlayerStatus.LEAVE);
        return match;
    }

    /**
     * Immutable copy of the four layout values that undo and redo swap in and out of
     * SimulatorOptions.
     */
    private static final class HudLayoutSnapshot {
        private final float posX;
        private final float posY;
        private final float scale;
        private final float opacity;

        private HudLayoutSnapshot(float posX, float posY, float scale, float opacity) {
            this.posX = posX;
            this.posY = posY;
            this.scale = scale;
            this.opacity = opacity;
        }

        private static HudLayoutSnapshot from(SimulatorOptions opt) {
            return new HudLayoutSnapshot(
                    opt.getInfoGuiPositionX(),
                    opt.getInfoGuiPositionY(),
                    opt.getInfoGuiScale(),
                    opt.getInfoGuiOpacity());
        }
    }
}
