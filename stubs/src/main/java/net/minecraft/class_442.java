// Stand-in of Minecraft 1.16.1 net.minecraft.class_442 (TitleScreen): the main menu with its Singleplayer and Multiplayer buttons.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(new class_2588("narrator.screen.title"));
    }

    @Override
    protected void method_25426() {
        this.method_2249(this.field_22790 / 4 + 48, 24);
    }

    /** initWidgetsNormal: the worlds and servers menus are not part of the stand-in, so the buttons do nothing. */
    private void method_2249(int y, int spacingY) {
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, y, 200, 20, new class_2588("menu.singleplayer"), button -> {
        }));
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, y + spacingY, 200, 20, new class_2588("menu.multiplayer"), button -> {
        }));
    }

    /** initWidgetsDemo: only used by demo mode, which the stand-in never is. */
    private void method_2251(int y, int spacingY) {
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, y, 200, 20, new class_2588("menu.playdemo"), button -> {
        }));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        super.method_25394(matrices, mouseX, mouseY, delta);
    }
}
