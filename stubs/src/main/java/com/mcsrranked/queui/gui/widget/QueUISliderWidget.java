// Stand-in of MCSR Ranked QueUI's QueUISliderWidget: a slider over [min, max] in steps, bound to a getter and setter.
package com.mcsrranked.queui.gui.widget;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_339;

public class QueUISliderWidget extends class_339 {
    private final Class<?> valueType;
    private Function<QueUISliderWidget, class_2561> text;
    private double min = 0.0;
    private double max = 1.0;
    private double step;
    private double value;
    private Consumer<Object> setter;

    /** @param valueType {@code Float.class} or {@code Double.class}: the type getValue() and the updater use */
    public QueUISliderWidget(int x, int y, int width, int height, Class<?> valueType) {
        super(x, y, width, height, new class_2585(""));
        this.valueType = valueType;
    }

    public QueUISliderWidget setText(Function<QueUISliderWidget, class_2561> text) {
        this.text = text;
        updateMessage();
        return this;
    }

    public QueUISliderWidget setValueRange(double min, double max) {
        this.min = min;
        this.max = max;
        this.value = snap(this.value);
        return this;
    }

    public QueUISliderWidget setValueStep(double step) {
        this.step = step;
        this.value = snap(this.value);
        return this;
    }

    /** Reads the start value from the getter; the setter gets each new value. */
    @SuppressWarnings("unchecked")
    public <V> QueUISliderWidget setValueUpdater(Supplier<V> getter, Consumer<V> setter) {
        this.setter = (Consumer<Object>) setter;
        this.value = snap(((Number) getter.get()).doubleValue());
        updateMessage();
        return this;
    }

    public Object getValue() {
        return this.valueType == Float.class ? (Object) (float) this.value : (Object) this.value;
    }

    public void setValue(double value) {
        double snapped = snap(value);
        if (snapped == this.value) {
            return;
        }
        this.value = snapped;
        if (this.setter != null) {
            this.setter.accept(getValue());
        }
        updateMessage();
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        double fraction = (mouseX - (this.field_22760 + 4)) / (this.field_22758 - 8);
        setValue(this.min + Math.max(0.0, Math.min(1.0, fraction)) * (this.max - this.min));
    }

    private double snap(double value) {
        double v = value;
        if (this.step > 0.0) {
            v = this.min + Math.round((v - this.min) / this.step) * this.step;
        }
        return Math.max(this.min, Math.min(this.max, v));
    }

    private void updateMessage() {
        if (this.text != null) {
            method_25355(this.text.apply(this));
        }
    }
}
