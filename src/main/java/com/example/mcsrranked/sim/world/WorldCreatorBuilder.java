/*
 * Collects the seeds, standby-queue settings, world options and callbacks for a WorldCreator and
 * hands them to its constructor in the single call in build. Each setter returns the builder, so
 * calls chain in any order before build. Every callback starts as a do-nothing lambda, so build
 * never passes null for one. Three constructor arguments are fixed in build rather than settable:
 * false, an empty two-argument callback and an empty creator callback.
 */
package com.example.mcsrranked.sim.world;

import java.util.function.Consumer;

import net.minecraft.class_1928;
import net.minecraft.class_1934;

/** Builds a {@link WorldCreator}; unset options keep the defaults of a plain survival world joined right away. */
public class WorldCreatorBuilder {
    /**
     * Only the overworld and nether seeds are required; the end and RNG seeds stay 0 unless they
     * are set.
     */
    private final long overworldSeed;
    private final long netherSeed;
    private long theEndSeed;
    private long rngSeed;
    private int serverCount;
    private int queuePriority = Thread.NORM_PRIORITY;
    private class_1934 defaultGameMode;
    private boolean hardcore;
    private boolean allowCommands;
    private boolean deferClientJoin;
    private WorldCreator.TimerInitializer timerConsumer = (timer, serverInfo) -> {};
    private Runnable afterServerSetup = () -> {};
    private Runnable beforeReset = () -> {};
    private Runnable beforeLeave = () -> {};
    private Consumer<class_1928> gameRulesConsumer = rules -> {};

    public WorldCreatorBuilder(long overworldSeed, long netherSeed) {
        this.overworldSeed = overworldSeed;
        this.netherSeed = netherSeed;
    }

    public WorldCreatorBuilder setTheEndSeed(long theEndSeed) {
        this.theEndSeed = theEndSeed;
        return this;
    }

    public WorldCreatorBuilder setRNGSeed(long rngSeed) {
        this.rngSeed = rngSeed;
        return this;
    }

    /** @param queueCount standby worlds generated in the background; @param queuePriority their thread priority (1-10) */
    public WorldCreatorBuilder setQueueSettings(int queueCount, int queuePriority) {
        this.serverCount = queueCount;
        // Until this is called, the queue count is 0 and the priority is Thread.NORM_PRIORITY,
        // which is 5.
        this.queuePriority = queuePriority;
        return this;
    }

    public WorldCreatorBuilder setDefaultGameMode(class_1934 defaultGameMode) {
        this.defaultGameMode = defaultGameMode;
        return this;
    }

    public WorldCreatorBuilder setHardcore(boolean hardcore) {
        this.hardcore = hardcore;
        return this;
    }

    public WorldCreatorBuilder setAllowCommands(boolean allowCommands) {
        this.allowCommands = allowCommands;
        return this;
    }

    public WorldCreatorBuilder setDeferClientJoin(boolean deferClientJoin) {
        this.deferClientJoin = deferClientJoin;
        return this;
    }

    public WorldCreatorBuilder setTimerConsumer(WorldCreator.TimerInitializer timerConsumer) {
        this.timerConsumer = timerConsumer;
        return this;
    }

    public WorldCreatorBuilder setAfterServerSetup(Runnable afterServerSetup) {
        this.afterServerSetup = afterServerSetup;
        return this;
    }

    public WorldCreatorBuilder setBeforeReset(Runnable beforeReset) {
        this.beforeReset = beforeReset;
        return this;
    }

    public WorldCreatorBuilder setBeforeLeave(Runnable beforeLeave) {
        this.beforeLeave = beforeLeave;
        return this;
    }

    public WorldCreatorBuilder addGameRulesConsumer(Consumer<class_1928> consumer) {
        // Unlike the other setters, which replace their callback, this one chains. Consumers run
        // in the order they were added, after the initial no-op, and each gets the same rules
        // object.
        this.gameRulesConsumer = this.gameRulesConsumer.andThen(consumer);
        return this;
    }

    public WorldCreator build() {
        // Arguments go in constructor order. The literal false sits between priority and game
        // mode, and the two empty lambdas fill the slots after the timer initializer and after the
        // game-rules consumer. A new option must be placed at its matching position.
        return new WorldCreator(
                this.overworldSeed,
                this.netherSeed,
                this.theEndSeed,
                this.rngSeed,
                this.serverCount,
                this.queuePriority,
                false,
                this.defaultGameMode,
                this.hardcore,
                this.allowCommands,
                this.timerConsumer,
                (enabled, disabled) -> {},
                this.afterServerSetup,
                this.beforeReset,
                this.beforeLeave,
                this.gameRulesConsumer,
                creator -> {},
                this.deferClientJoin);
    }
}
