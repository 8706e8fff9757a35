/*
 * Maps common button labels to vanilla translation keys; text builds a fresh class_2588 from its
 * key on every call.
 */
package com.example.mcsrranked.sim.gui;

import net.minecraft.class_2561;
import net.minecraft.class_2588;

/** Common button texts (vanilla keys). */
public enum RankedScreenTexts {
    YES("gui.yes"),
    NO("gui.no"),
    DONE("gui.done"),
    CANCEL("gui.cancel"),
    BACK("gui.back"),
    ON("options.on"),
    OFF("options.off");

    private final String key;

    RankedScreenTexts(String key) {
        this.key = key;
    }

    public class_2561 text() {
        return new class_2588(this.key);
    }
}
