/*
 * Builds a button whose label comes from a supplier and is refreshed after every press, with an
 * optional single-line tooltip drawn while it is hovered. Both public constructors go through one
 * private constructor, so the label supplier and tooltip list are fixed when the button is
 * created. The constructor places the button at 0,0 with width 0 and height 20, so callers use
 * setDimension afterwards to position and size it.
 */
package com.example.mcsrranked.sim.gui.widget.options;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

public class OptionButtonWidget extends class_4185 {
    private final Supplier<class_2561> messageUpdater;
    private final List<class_2561> tooltipLines;

    public OptionButtonWidget(Supplier<class_2561> messageUpdater, class_4185.class_4241 onPress) {
        this(messageUpdater, onPress, Collections.emptyList());
    }

    public OptionButtonWidget(Supplier<class_2561> messageUpdater, class_4185.class_4241 onPress, class_2561 tooltip) {
        this(messageUpdater, onPress, Collections.singletonList(tooltip));
    }

    private OptionButtonWidget(Supplier<class_2561> messageUpdater, class_4185.class_4241 onPress, List<class_2561> tooltipLines) {
        // The press handler runs the caller's action first and then reads the supplier again, so
        // the label shows the value that the action just changed.
        super(0, 0, 0, 20, messageUpdater.get(), button -> {
            onPress.onPress(button);
            button.method_25355(messageUpdater.get());
        });
        this.messageUpdater = messageUpdater;
        this.tooltipLines = tooltipLines;
    }

    public OptionButtonWidget setDimension(int x, int y, int width, int height) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22759 = height;
        return this;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // The right and bottom edges are exclusive: with x 10 and width 100, mouseX 109.9 is
        // inside and 110 is not. The result is always false while field_22763 is false.
        return this.field_22763 && mouseX >= this.field_22760 && mouseY >= this.field_22761 && mouseX < this.field_22760 + this.field_22758 &&
               mouseY < this.field_22761 + this.field_22759;
    }

    @Override
    public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {
        super.method_25359(matrices, mouseX, mouseY, delta);
        // Buttons built without a tooltip have an empty list and skip this step. Nothing is drawn
        // if the client or field_1755 is null.
        if (this.method_25367() && !tooltipLines.isEmpty()) {
            class_310 client = class_310.method_1551();
            if (client != null && client.field_1755 != null) {
                client.field_1755.method_25417(matrices, tooltipLines, mouseX, mouseY);
            }
        }
    }
}
