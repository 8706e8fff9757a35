// Stand-in of Minecraft 1.16.1 net.minecraft.class_339 (AbstractButtonWidget): position, message, active/visible, focus and clicks.
package net.minecraft;

public abstract class class_339 extends class_332 implements class_4068, class_364 {
    public int field_22760;
    public int field_22761;
    protected int field_22758;
    protected int field_22759;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected boolean field_22762;
    private boolean focused;
    private class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        if (this.field_22764) {
            this.field_22762 = mouseX >= this.field_22760 && mouseY >= this.field_22761
                    && mouseX < this.field_22760 + this.field_22758 && mouseY < this.field_22761 + this.field_22759;
            this.method_25359(matrices, mouseX, mouseY, delta);
        }
    }

    /** renderButton: the stand-in draws nothing. */
    public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {
    }

    /** onClick */
    public void method_25348(double mouseX, double mouseY) {
    }

    /** onDrag */
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
    }

    /**
     * No click sound plays before onClick here, unlike Minecraft. Drags are also not forwarded, so
     * onDrag never runs from this class, whereas Minecraft's mouseDragged calls it.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.field_22763 && this.field_22764 && button == 0 && this.method_25405(mouseX, mouseY)) {
            this.method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return this.field_22763 && this.field_22764 && mouseX >= this.field_22760 && mouseY >= this.field_22761
                && mouseX < this.field_22760 + this.field_22758 && mouseY < this.field_22761 + this.field_22759;
    }

    @Override
    public boolean method_25407(boolean lookForwards) {
        if (this.field_22763 && this.field_22764) {
            this.focused = !this.focused;
            return this.focused;
        }
        return false;
    }

    /** isFocused */
    public boolean method_25370() {
        return this.focused;
    }

    /** isHovered */
    public boolean method_25367() {
        return this.field_22762 || this.focused;
    }

    public class_2561 method_25369() {
        return this.message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public int method_25368() {
        return this.field_22758;
    }

    public int method_25364() {
        return this.field_22759;
    }
}
