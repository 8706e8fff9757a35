package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;

/**
 * Hooks for the optional speedrun mods Atum and StandardSettings, reached by reflection like {@link TimerBridge};
 * each hook does nothing when its mod is absent.
 */
public final class SimCompatibleWorker {
    private static final String ATUM = "me.voidxwalker.autoreset.Atum";
    private static final String STANDARD_SETTINGS = "com.kingcontaria.standardsettings.StandardSettings";

    private SimCompatibleWorker() {}

    /**
     * Brackets every world leave, where FastReset would skip saving the world. The simulator has no FastReset
     * integration (its throwaway worlds are deleted by {@code WorldCreator}), so this does nothing.
     */
    public static void setFastResetActivate(boolean active) {
    }

    /** Stops Atum from resetting into a world of its own while the simulator creates worlds. */
    public static void disableAtumResetting() {
        try {
            Class.forName(ATUM).getField("isRunning").setBoolean(null, false);
        } catch (ReflectiveOperationException ignored) {
            MCSRRankedSimulatorMod.LOGGER.debug("Atum not present, skip reset hook");
        }
    }

    /** Applies the StandardSettings options before the world is joined. */
    public static void standardSettingsInit() {
        invokeStandardSettings("load");
    }

    /** Applies the StandardSettings on-join options once the client joined {@code worldName}. */
    public static void standardSettingsTail(String worldName) {
        invokeStandardSettings("changeSettingsOnJoin");
    }

    private static void invokeStandardSettings(String method) {
        try {
            Class.forName(STANDARD_SETTINGS).getMethod(method).invoke(null);
        } catch (ReflectiveOperationException ignored) {
            MCSRRankedSimulatorMod.LOGGER.debug("StandardSettings not present, skip {}", method);
        }
    }
}
