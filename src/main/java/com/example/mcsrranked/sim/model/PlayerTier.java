/*
 * Maps rating scores and stored ids to ranked tiers, and gives each tier its display name, styled
 * text and badge texture. Each constant carries an id, a family name, an inclusive score range and
 * a sub-tier count. fromScore walks the constants in declaration order to find the range holding a
 * score, while fromId matches a lowercased id after rewriting older family prefixes. Display names
 * are built from the family plus a repeated-I numeral, and badge rendering binds the texture found
 * by the texture key, drawing nothing when there is no client or no such resource.
 */
package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.ResourceUtils;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

public enum PlayerTier {
    /**
     * The -1..-1 range never holds a non-negative score, and fromScore skips this constant anyway.
     * The other ranges run from 0 upward with no gaps or overlaps, so 1650 falls only in
     * DIAMOND_2.
     */
    UNRATED("unrated", "???", -1, -1, 0),
    COAL_1("coal_1", "Coal", 0, 399, 1),
    COAL_2("coal_2", "Coal", 400, 499, 2),
    COAL_3("coal_3", "Coal", 500, 599, 3),
    IRON_1("iron_1", "Iron", 600, 699, 1),
    IRON_2("iron_2", "Iron", 700, 799, 2),
    IRON_3("iron_3", "Iron", 800, 899, 3),
    GOLD_1("gold_1", "Gold", 900, 999, 1),
    GOLD_2("gold_2", "Gold", 1000, 1099, 2),
    GOLD_3("gold_3", "Gold", 1100, 1199, 3),
    EMERALD_1("emerald_1", "Emerald", 1200, 1299, 1),
    EMERALD_2("emerald_2", "Emerald", 1300, 1399, 2),
    EMERALD_3("emerald_3", "Emerald", 1400, 1499, 3),
    DIAMOND_1("diamond_1", "Diamond", 1500, 1649, 1),
    DIAMOND_2("diamond_2", "Diamond", 1650, 1799, 2),
    DIAMOND_3("diamond_3", "Diamond", 1800, 1999, 3),
    NETHERITE("netherite", "Netherite", 2000, 2199, 0),
    NETHERITE_2("netherite_2", "Netherite", 2200, 2999, 0),
    /**
     * An upper bound of Integer.MAX_VALUE means every score of 3000 or more matches here.
     */
    LEGEND("legend", "Legend", 3000, Integer.MAX_VALUE, 0);

    private final String id;
    private final String rankFamily;
    private final int minElo;
    private final int maxElo;
    /**
     * A value of 0 means no numeral is shown, while 1 to 3 give I, II and III.
     */
    private final int subTier;

    PlayerTier(String id, String rankFamily, int minElo, int maxElo, int subTier) {
        this.id = id;
        this.rankFamily = rankFamily;
        this.minElo = minElo;
        this.maxElo = maxElo;
        this.subTier = subTier;
    }

    public String getId() {
        return this.id;
    }

    public String getTextureKey() {
        // LEGEND and NETHERITE_2 reuse the netherite badge texture. Every other constant uses its
        // lowercased enum name, which equals its id.
        if (this == LEGEND || this == NETHERITE_2) {
            return "netherite";
        }
        return this.name().toLowerCase(Locale.ROOT);
    }

    public String getRankFamily() {
        return this.rankFamily;
    }

    public int getMinElo() {
        return this.minElo;
    }

    public int getSubTier() {
        return this.subTier;
    }

    /**
     * Repeats 'I' subTier times, so a sub-tier of 3 gives "III" and a sub-tier of 0 gives an empty
     * string.
     */
    public String getTierRoman() {
        if (this.subTier <= 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < this.subTier; ++i) {
            stringBuilder.append('I');
        }
        return stringBuilder.toString();
    }

    /**
     * The special-cased constants all have a sub-tier of 0. Every other tier becomes its family
     * plus a numeral, so EMERALD_2 gives "Emerald II".
     */
    public String getDisplayName() {
        if (this == LEGEND) {
            return "Legend";
        }
        if (this == NETHERITE_2) {
            return "Netherite Elite";
        }
        if (this == NETHERITE) {
            return "Netherite";
        }
        if (this == UNRATED) {
            return "Unrated";
        }
        String roman = this.getTierRoman();
        return roman.isEmpty() ? this.rankFamily : this.rankFamily + " " + roman;
    }

    public String getTierName() {
        return this.rankFamily;
    }

    public class_2561 getText() {
        return new class_2585(this.getDisplayName()).method_27692(this.getFormatting());
    }

    /**
     * Constants with no case here, which are UNRATED and the three coal tiers, fall through to the
     * value returned after the switch.
     */
    public class_124 getFormatting() {
        switch (this) {
            case IRON_1:
            case IRON_2:
            case IRON_3:
                return class_124.field_1068;
            case GOLD_1:
            case GOLD_2:
            case GOLD_3:
                return class_124.field_1065;
            case EMERALD_1:
            case EMERALD_2:
            case EMERALD_3:
                return class_124.field_1060;
            case DIAMOND_1:
            case DIAMOND_2:
            case DIAMOND_3:
                return class_124.field_1075;
            case NETHERITE:
            case NETHERITE_2:
            case LEGEND:
                return class_124.field_1064;
        }
        return class_124.field_1080;
    }

    /**
     * The three netherite-family tiers get one bracket style and every other tier shares a second
     * one.
     */
    public class_124 getBracketFormatting() {
        if (this == NETHERITE || this == NETHERITE_2 || this == LEGEND) {
            return class_124.field_1063;
        }
        return class_124.field_1068;
    }

    /**
     * A null or unmatched id falls back to GOLD_2, not UNRATED.
     */
    public static PlayerTier fromId(String id) {
        if (id == null) {
            return GOLD_2;
        }
        // Lowercasing with Locale.ROOT comes before the prefix rewrite, so "Bronze_1" becomes
        // "bronze_1" and then "coal_1".
        String normalized = normalizeLegacyId(id.toLowerCase(Locale.ROOT));
        for (PlayerTier tier : values()) {
            if (tier.id.equals(normalized)) {
                return tier;
            }
        }
        return GOLD_2;
    }

    /**
     * Only the prefix is swapped and the suffix is kept, so "platinum_3" becomes "emerald_3". An
     * unknown suffix still finds no match in fromId.
     */
    private static String normalizeLegacyId(String id) {
        if (id.startsWith("bronze_")) {
            return "coal_" + id.substring("bronze_".length());
        }
        if (id.startsWith("silver_")) {
            return "iron_" + id.substring("silver_".length());
        }
        if (id.startsWith("platinum_")) {
            return "emerald_" + id.substring("platinum_".length());
        }
        return id;
    }

    public void renderFullText(class_4587 matrices, int x, int y) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.field_1772.method_27528(matrices, this.getText(), x, y, 0xFFFFFF);
    }

    public void renderBadge(class_4587 matrices, int x, int y, int width, int height) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        class_2960 tex = GuiIdentifiers.rank(getTextureKey());
        // A missing texture skips drawing rather than binding an absent resource.
        if (!ResourceUtils.hasResource(tex)) {
            return;
        }
        client.method_1531().method_22813(tex);
        RenderSystem.enableBlend();
        // Draws the whole 16x16 texture scaled to width by height, with blending switched on only
        // around this call.
        class_332.method_25293(matrices, x, y, width, height, 0.0F, 0.0F, 16, 16, 16, 16);
        RenderSystem.disableBlend();
    }

    public static PlayerTier fromScore(Integer score) {
        // A null or negative score gives UNRATED. For example, 0 gives COAL_1 and 2500 gives
        // NETHERITE_2.
        if (score == null || score < 0) {
            return UNRATED;
        }
        for (PlayerTier tier : values()) {
            if (tier == UNRATED) {
                continue;
            }
            if (score >= tier.minElo && score <= tier.maxElo) {
                return tier;
            }
        }
        return UNRATED;
    }
}
