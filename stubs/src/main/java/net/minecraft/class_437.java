// Stand-in of Minecraft 1.16.1 net.minecraft.class_437 (Screen): buttons, children, focus and input dispatch; draws nothing itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 extends class_332 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    protected final List<class_364> field_22786 = new ArrayList<>();
    protected final List<class_339> field_22791 = new ArrayList<>();
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height) */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22791.clear();
        this.field_22786.clear();
        this.method_25395(null);
        this.method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** tick */
    public void method_25393() {
    }

    /** removed */
    public void method_25432() {
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        for (int i = 0; i < this.field_22791.size(); i++) {
            this.field_22791.get(i).method_25394(matrices, mouseX, mouseY, delta);
        }
    }

    /** onClose */
    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    /** isPauseScreen */
    public boolean method_25421() {
        return true;
    }

    protected <T extends class_339> T method_25411(T button) {
        this.field_22791.add(button);
        return this.method_25429(button);
    }

    protected <T extends class_364> T method_25429(T child) {
        this.field_22786.add(child);
        return child;
    }

    /** children */
    public List<? extends class_364> method_25396() {
        return this.field_22786;
    }

    /** setInitialFocus */
    protected void method_20085(class_364 element) {
        this.method_25395(element);
        element.method_25407(true);
    }

    /** setFocused */
    public void method_25395(class_364 element) {
        this.focused = element;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A click does not start dragging here, unlike Minecraft's screen, which does so for
        // button 0.
        for (class_364 child : new ArrayList<>(this.field_22786)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                this.method_25395(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && this.method_25422()) {
            this.method_25419();
            return true;
        }
        // Tab does not cycle focus here, unlike Minecraft's screen; every key other than Escape
        // goes only to the focused child.
        return this.focused != null && this.focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return this.focused != null && this.focused.method_25400(chr, modifiers);
    }

    /** renderBackground */
    public void method_25420(class_4587 matrices) {
    }

    /** renderBackground with a texture offset (the dirt background) */
    public void method_25433(class_4587 matrices, int vOffset) {
    }

    /** renderTooltip(Text) */
    public void method_25424(class_4587 matrices, class_2561 text, int x, int y) {
    }

    /** renderTooltip(lines) */
    public void method_25417(class_4587 matrices, List<? extends class_5348> lines, int x, int y) {
    }

    /** hasShiftDown: there is no keyboard here. */
    public static boolean method_25442() {
        return false;
    }
}
