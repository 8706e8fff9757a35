/*
 * Maps the overworld structure type of a seed to its shown name and GUI textures. fromString turns
 * text into a constant and falls back to UNKNOWN. Both render methods share one path builder and
 * one guarded draw, so a type whose PNG is absent draws nothing.
 */
package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.gui.ResourceUtils;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/** Overworld structure type of a ranked seed, as the API names it. */
public enum OverworldSeedType {
    VILLAGE("Village"),
    BURIED_TREASURE("Buried Treasure"),
    SHIPWRECK("Shipwreck"),
    DESERT_TEMPLE("Desert Temple"),
    RUINED_PORTAL("Ruined Portal"),
    UNKNOWN("Unknown");

    private final String displayName;

    OverworldSeedType(String displayName) {
        this.displayName = displayName;
    }

    public class_2561 getText() {
        return new class_2585(this.displayName);
    }

    /** Draws {@code textures/gui/seed_type/<type>_background.png} over the whole screen, when present. */
    public void renderBackground(class_4587 matrices, int width, int height) {
        this.draw(matrices, this.texture("_background"), 0, 0, width, height);
    }

    /** Draws {@code textures/gui/seed_type/<type>.png}, when present. */
    public void renderIcon(class_4587 matrices, int x, int y, int width, int height) {
        this.draw(matrices, this.texture(""), x, y, width, height);
    }

    private class_2960 texture(String suffix) {
        // The path comes from the constant name, not the display name: BURIED_TREASURE with the
        // suffix "_background" gives
        // mcsrranked:textures/gui/seed_type/buried_treasure_background.png.
        return new class_2960("mcsrranked", "textures/gui/seed_type/" + this.name().toLowerCase(Locale.ROOT) + suffix + ".png");
    }

    private void draw(class_4587 matrices, class_2960 tex, int x, int y, int width, int height) {
        class_310 client = class_310.method_1551();
        // When there is no client instance, or the texture is not among the loaded resources,
        // nothing is bound or drawn.
        if (client == null || !ResourceUtils.hasResource(tex)) {
            return;
        }
        client.method_1531().method_22813(tex);
        RenderSystem.enableBlend();
        // Blending is on only around this draw, so transparent pixels show what lies behind.
        // Because the region and texture size are both 16, the whole image is scaled to the given
        // rectangle.
        class_332.method_25293(matrices, x, y, width, height, 0.0F, 0.0F, 16, 16, 16, 16);
        RenderSystem.disableBlend();
    }

    public static OverworldSeedType fromString(String name) {
        if (name != null) {
            for (OverworldSeedType type : values()) {
                // The constant name is compared after trimming and upper-casing, so " village "
                // and "desert_temple" resolve. A display name with a space, such as "Buried
                // Treasure", becomes "BURIED TREASURE", matches nothing and gives UNKNOWN, as null
                // does.
                if (type.name().equals(name.trim().toUpperCase(Locale.ROOT))) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
