/*
 * Plays UI cues by posting a sound instance, built from the sound, pitch and volume, to the client
 * thread through execute. All three cues use class_3417.field_14622 and differ by pitch. The start
 * and end cues take their volume from SimulatorOptions, while the match-found cue uses a fixed
 * 1.0.
 */
package com.example.mcsrranked.sim.client;

import com.example.mcsrranked.sim.config.SimulatorOptions;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/** UI sound cues; safe to call from any thread (playback hops onto the client thread). */
public final class RankedClientSounds {
    private RankedClientSounds() {
    }

    public static void playMatchFoundSound() {
        playSound(class_3417.field_14622, 1.5f, 1.0f);
    }

    public static void playStartSound() {
        playSound(class_3417.field_14622, 1.0f, SimulatorOptions.get().getStartSoundVolume());
    }

    public static void playEndSound() {
        playSound(class_3417.field_14622, 0.6f, SimulatorOptions.get().getEndSoundVolume());
    }

    public static void playSound(class_3414 sound, float pitch, float volume) {
        class_310 client = class_310.method_1551();
        // With no client instance the call does nothing.
        if (client == null) {
            return;
        }
        client.execute(() -> client.method_1483().method_4873(class_1109.method_4757(sound, pitch, volume)));
    }
}
