/*
 * Reaches an optional in-game timer entirely through reflection, so the mod runs whether or not
 * the InGameTimer class is on the classpath. Each entry point looks the class up by name, and a
 * ReflectiveOperationException becomes a debug log or a neutral result (null, 0, false) instead of
 * propagating. The only shared state is completionListener. Both the reflected onComplete consumer
 * and notifyLocalComplete read it when they fire, so a consumer installed earlier still calls
 * whichever listener was stored last.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;

import java.lang.reflect.Method;
import java.util.function.Consumer;

public final class TimerBridge {

    private static Runnable completionListener;

    private TimerBridge() {
    }

    /**
     * Calls the static getInstance, hence the null receiver; returns null when the class or method
     * is absent, and the other methods treat that null as "no timer".
     */
    public static Object getTimer() {
        try {
            Class<?> timerClass = Class.forName("com.redlimerl.speedrunigt.timer.InGameTimer");
            return timerClass.getMethod("getInstance").invoke(null);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    public static void startTimer(String worldName) {
        try {
            Class<?> timerClass = Class.forName("com.redlimerl.speedrunigt.timer.InGameTimer");
            Class<?> runTypeClass = Class.forName("com.redlimerl.speedrunigt.timer.running.RunType");
            // The raw Class cast lets Enum.valueOf resolve the SET_SEED constant of an enum type
            // known only at runtime.
            Object setSeed = Enum.valueOf((Class) runTypeClass, "SET_SEED");
            timerClass.getMethod("start", String.class, runTypeClass).invoke(getTimer(), worldName, setSeed);
        } catch (ReflectiveOperationException ignored) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT not present, skip timer start");
        }
    }

    /**
     * Tries getInGameTime first and falls back to getIGT only if that lookup or call throws. A
     * non-Number result from the first method returns 0 without trying the second; a Long of 1500
     * returns 1500.
     */
    public static long getElapsedMs() {
        Object timer = getTimer();
        if (timer == null) {
            return 0;
        }
        try {
            Method method = timer.getClass().getMethod("getInGameTime");
            Object value = method.invoke(timer);
            if (!(value instanceof Number number)) {
                return 0;
            }
            return number.longValue();
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            Method method = timer.getClass().getMethod("getIGT");
            Object value = method.invoke(timer);
            if (!(value instanceof Number number)) {
                return 0;
            }
            return number.longValue();
        } catch (ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT timer read failed", e);
        }
        return 0;
    }

    public static boolean isTimerRunning() {
        Object timer = getTimer();
        if (timer == null) {
            return false;
        }
        try {
            Method method = timer.getClass().getMethod("isTimerRunning");
            Object value = method.invoke(timer);
            // A null or non-Boolean result counts as not running.
            return value instanceof Boolean running && running;
        } catch (ReflectiveOperationException e) {
            // Without an isTimerRunning method, any positive elapsed time is taken to mean the
            // timer is running.
            return getElapsedMs() > 0;
        }
    }

    public static void registerCompletionListener(Runnable onComplete) {
        // Stored before the reflective hook, so notifyLocalComplete still reaches the listener
        // even when onComplete cannot be registered.
        completionListener = onComplete;
        try {
            Class<?> timerClass = Class.forName("com.redlimerl.speedrunigt.timer.InGameTimer");
            Consumer<Object> consumer = timer -> {
                Runnable listener = completionListener;
                if (listener != null) {
                    listener.run();
                }
            };
            timerClass.getMethod("onComplete", Consumer.class)
                .invoke(null, consumer);
        } catch (ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT onComplete hook unavailable", e);
        }
    }

    public static void requestTimerComplete() {
        try {
            Class<?> timerClass = Class.forName("com.redlimerl.speedrunigt.timer.InGameTimer");
            // Only asks the timer to complete; the local listener runs here only if the reflected
            // onComplete hook fires.
            timerClass.getMethod("complete").invoke(null);
        } catch (ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT complete() unavailable", e);
        }
    }

    public static void notifyLocalComplete() {
        // The field is read once, so the null check and the call use the same listener.
        Runnable listener = completionListener;
        if (listener != null) {
            listener.run();
        }
    }

    public static void pauseTimer(String reason) {
        // A null reason is replaced with "match ended" before it is passed to setPause.
        setTimerPaused(true, reason != null ? reason : "match ended");
    }

    public static void unpauseTimer() {
        setTimerPaused(false, null);
    }

    /**
     * Does nothing without a timer instance; otherwise calls setPause(boolean, String) on it.
     */
    private static void setTimerPaused(boolean paused, String reason) {
        Object timer = getTimer();
        if (timer == null) {
            return;
        }
        try {
            timer.getClass()
                .getMethod("setPause", boolean.class, String.class)
                .invoke(timer, paused, reason);
        } catch (ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT pause failed", e);
        }
    }
}
