// Stand-in of Minecraft 1.16.1 net.minecraft.class_433 (GameMenuScreen): the in-game pause menu.
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) {
        super(showMenu ? new class_2588("menu.game") : new class_2588("menu.paused"));
        this.showMenu = showMenu;
    }

    @Override
    protected void method_25426() {
        if (this.showMenu) {
            // Only the return button is added, unlike Minecraft's fuller menu.
            this.method_25411(new class_4185(this.field_22789 / 2 - 102, this.field_22790 / 4 + 8, 204, 20,
                    new class_2588("menu.returnToGame"), button -> this.field_22787.method_1507(null)));
        }
    }
}
