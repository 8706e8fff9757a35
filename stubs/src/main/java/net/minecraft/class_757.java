// Stand-in of Minecraft 1.16.1 net.minecraft.class_757 (GameRenderer): draws the overlay, else the current screen.
package net.minecraft;

public class class_757 {
    private final class_310 field_4015;

    public class_757(class_310 client) {
        this.field_4015 = client;
    }

    /** renderWorld: there is no world to draw here. */
    public void method_3188(float tickDelta, long limitTime, class_4587 matrices) {
    }

    /** render */
    public void method_3192(float tickDelta, long startTime, boolean tick) {
        // The locals are those GameRendererMixin captures after the screen is drawn.
        int mouseX = 0;
        int mouseY = 0;
        class_1041 window = this.field_4015.method_22683();
        class_4587 matrices = new class_4587();
        class_4071 overlay = this.field_4015.method_18506();
        if (overlay != null) {
            overlay.method_25394(matrices, mouseX, mouseY, tickDelta);
        } else if (this.field_4015.field_1755 != null) {
            this.field_4015.field_1755.method_25394(matrices, mouseX, mouseY, tickDelta);
        }
    }
}
