package com.example.mcsrranked.sim.gui;

import net.minecraft.class_2960;

/** Texture ids of the mod (namespace {@code mcsrranked}). */
public final class GuiIdentifiers {
    public static final String NAMESPACE = "mcsrranked";
    /** 23x20 ranked icon. */
    public static final class_2960 ICON = new class_2960(NAMESPACE, "textures/gui/icon.png");

    private GuiIdentifiers() {
    }

    /** 16x16 rank badge for a {@code PlayerTier} texture key. */
    public static class_2960 rank(String textureKey) {
        return new class_2960(NAMESPACE, "textures/gui/rank/" + textureKey + ".png");
    }
}
