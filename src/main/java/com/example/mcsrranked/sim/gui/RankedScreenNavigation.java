package com.example.mcsrranked.sim.gui;

import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Opens a screen without letting the previous screen's onClose run (see ScreenOnCloseGuardMixin).
 */
public final class RankedScreenNavigation {
    private static boolean directOpen;

    private RankedScreenNavigation() {
    }

    public static void openScreenDirect(class_310 client, class_437 screen) {
        directOpen = true;
        try {
            client.method_1507(screen);
        } finally {
            directOpen = false;
        }
    }

    public static boolean isDirectOpen() {
        return directOpen;
    }
}
