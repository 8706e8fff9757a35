package com.example.mcsrranked.sim.config;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Persists the GUI language code in {@code <config dir>/gui_language.txt}. */
public final class RankedGuiLanguage {
    private RankedGuiLanguage() {
    }

    /** Reads the stored code into the options (memory only). Runs inside {@code SimulatorOptions.get()}. */
    public static void loadInto(SimulatorOptions options) {
        Path file = file(options);
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            options.applyLoadedGuiLanguageCode(Files.readString(file, StandardCharsets.UTF_8).trim());
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to read GUI language", e);
        }
    }

    /** Writes the options' code, or removes the file when none is chosen. */
    public static void saveFrom(SimulatorOptions options) {
        Path file = file(options);
        try {
            if (options.getGuiLanguageCode() == null) {
                Files.deleteIfExists(file);
            } else {
                Files.createDirectories(file.getParent());
                Files.writeString(file, options.getGuiLanguageCode(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to save GUI language", e);
        }
    }

    private static Path file(SimulatorOptions options) {
        return options.getConfigDir().resolve("gui_language.txt");
    }
}
