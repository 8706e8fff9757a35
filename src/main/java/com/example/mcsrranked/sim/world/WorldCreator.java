/*
 * Builds local integrated-server worlds and connects the client to them: start creates one world,
 * background queue threads create standby worlds, and joins take ready servers from a shared list
 * in creation order. Creation runs under a global lock, writes fresh level data with the
 * configured seeds, data packs and game rules, and lists each new server only while this creator
 * is still the active generator. Client-side steps re-post themselves to the client thread and
 * wait by pumping client ticks. Shutdown clears the running flag first, so queue threads stop
 * adding worlds. Auth services, the user cache and the default resource manager are shared
 * statically across creators.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.RankedTransitionOverlay;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MatchFlowHandlers;
import com.example.mcsrranked.sim.mixin.access.DimensionTypeInvoker;
import com.example.mcsrranked.sim.mixin.access.GeneratorOptionsInvoker;
import com.example.mcsrranked.sim.mixin.access.LevelStorageSessionInvoker;
import com.example.mcsrranked.sim.mixin.access.MinecraftClientAccess;
import com.example.mcsrranked.sim.mixin.access.MinecraftClientPackAccess;
import com.example.mcsrranked.sim.mixin.access.MinecraftServerAccess;
import com.example.mcsrranked.sim.mixin.access.PersistentStateManagerAccess;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.standardrng.LavaLakeInfo;
import com.example.mcsrranked.sim.standardrng.WorldSpawnState;
import com.example.mcsrranked.sim.vanillafix.RenderTaskQueue;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.yggdrasil.YggdrasilAuthenticationService;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.class_1132;
import net.minecraft.class_1267;
import net.minecraft.class_156;
import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_1940;
import net.minecraft.class_2170;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2535;
import net.minecraft.class_2539;
import net.minecraft.class_2588;
import net.minecraft.class_26;
import net.minecraft.class_2631;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2852;
import net.minecraft.class_2889;
import net.minecraft.class_2915;
import net.minecraft.class_31;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_3218;
import net.minecraft.class_3283;
import net.minecraft.class_3285;
import net.minecraft.class_3286;
import net.minecraft.class_3288;
import net.minecraft.class_3312;
import net.minecraft.class_3928;
import net.minecraft.class_3952;
import net.minecraft.class_3953;
import net.minecraft.class_424;
import net.minecraft.class_434;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_5285;
import net.minecraft.class_5318;
import net.minecraft.class_5321;
import net.minecraft.class_5350;
import net.minecraft.class_5359;
import net.minecraft.class_5363;
import net.minecraft.class_5382;
import net.minecraft.class_634;
import net.minecraft.class_635;
import net.minecraft.class_638;
import net.minecraft.server.MinecraftServer;

public class WorldCreator {
   private static final class_310 CLIENT = class_310.method_1551();
   /**
    * Names of generated worlds, oldest first, shared by every creator. deleteOldWorlds fills it
    * from the saves folder when it is empty and trims it before each new name is added.
    */
   private static final List<String> CURRENT_WORLD_STACK;
   /**
    * Data pack settings with only "vanilla" enabled. Worlds built with exactly these settings
    * reuse SHARED_RESOURCE_MANAGER; any other settings load a fresh resource manager that is not
    * cached.
    */
   private static final class_5359 DEFAULT_DATAPACKS;

   /**
    * The static initializer fills this with a default-built creator, so getInstance never returns
    * null. start shuts down whatever instance is here before replacing it.
    */
   private static WorldCreator LAST_INSTANCE;
   /**
    * Serializes createWorld between the thread calling start and every queue thread, so only one
    * creation at a time changes world folders and the shared name list.
    */
   private static final Object CREATE_WORLD_LOCK = new Object();
   /** Only one active generator; prevents a second creator from wiping the first. */
   private static volatile WorldCreator activeGenerator;
   /**
    * Matches names ending in the nine-character suffix made by randomWorldSuffix, such as
    * "mcsrranked #aB3xY9kLm". deleteOldWorlds uses it to pick which save folders it tracks.
    */
   public static final Pattern WORLD_NAME_REGEX = Pattern.compile("mcsrranked #([a-zA-Z0-9]{9})$");
   private final long overworldSeed;
   private final long netherSeed;
   private final long theEndSeed;
   private final long rngSeed;
   /**
    * Number of standby worlds. Each one gets its own queue thread, which creates one world.
    */
   private final int serverCount;
   /**
    * Applied to queue threads and, through startServer, to the server threads they create.
    * joinWorld resets the joined server's thread to normal priority. Thread.setPriority rejects
    * values outside the Java thread priority range.
    */
   private final int queuePriority;
   private final boolean spectate;
   private final class_1934 defaultGameMode;
   private final boolean hardcore;
   private final boolean allowCommands;
   private final WorldCreator.TimerInitializer timerConsumer;
   private final WorldCreator.DataPacksModifier dataPacksModifier;
   private final Runnable afterServerSetup;
   private final Runnable beforeReset;
   private final Runnable beforeLeave;
   private final Consumer<class_1928> gameRulesConsumer;
   private final Consumer<WorldCreator> beforeJoin;
   /**
    * Set by joinWorld and cleared by shutdown. A server that joinWorld replaces is stopped in the
    * background.
    */
   private final AtomicReference<WorldServerInfo> currentServer = new AtomicReference<>();
   private final Set<String> levelNameSet = new CopyOnWriteArraySet<>();
   /**
    * Started servers that have not been joined yet, in creation order. joinWorld removes index 0,
    * so the oldest standby is joined first.
    */
   private final CopyOnWriteArrayList<WorldServerInfo> serverInfoList = new CopyOnWriteArrayList<>();
   /**
    * Each queue thread removes itself when it ends, so an empty list means no queue generation is
    * in progress.
    */
   private final CopyOnWriteArrayList<Thread> queueThreads = new CopyOnWriteArrayList<>();
   private final AtomicInteger serverIndex = new AtomicInteger(1);
   private static final AtomicReference<WorldResourceManager> SHARED_RESOURCE_MANAGER = new AtomicReference<>();
   private static final AtomicReference<MinecraftSessionService> SHARED_SESSION_SERVICE = new AtomicReference<>();
   private static final AtomicReference<GameProfileRepository> SHARED_GAME_PROFILE_REPOSITORY = new AtomicReference<>();
   private static final AtomicReference<class_3312> SHARED_USER_CACHE = new AtomicReference<>();
   /**
    * PREWARMING keeps a second prewarm task from starting. sharedResourcesPrewarmed is set only
    * after a successful warm, so a failed warm can be retried.
    */
   private static final AtomicBoolean PREWARMING = new AtomicBoolean(false);
   private static volatile boolean sharedResourcesPrewarmed = false;
   private WorldCacheStatus cacheStatus;
   private List<class_1923> cachedStrongholds;
   /**
    * Filled from the first world this creator loads, keyed by dimension and then by state name;
    * later worlds receive copies. shutdown resets it to null.
    */
   private Map<class_5321<class_1937>, Map<String, CloneableState<?>>> cachedStates;
   /**
    * Serialized chunk tags keyed by dimension key string and packed chunk position. Filled by
    * addCachedChunk and cleared by shutdown.
    */
   private final Map<String, Map<Long, class_2487>> cachedChunkMap;
   private boolean running;
   private boolean resetting;
   private boolean enableCheat;
   /** When true, join is deferred until {@link #joinClientWorldIfNeeded()}. */
   private final boolean deferClientJoin;
   /** Client has entered a world (prevents duplicate joins). */
   private volatile boolean clientJoined;
   private boolean afterServerSetupDone;
   /**
    * Keeps requestDeferredClientJoin from posting a second join task while one is still pending on
    * the client thread.
    */
   private volatile boolean deferredJoinScheduled;

   public static WorldCreator getInstance() {
      return LAST_INSTANCE;
   }

   /** Runs the world generator on the client thread. */
   public static void scheduleStartOnRenderThread(WorldCreator creator) {
      WorldStartScheduler.schedule(creator);
   }

   /** Runs the world generator and then the completion callback on the client thread. */
   public static void scheduleStartOnRenderThread(WorldCreator creator, java.lang.Runnable onComplete) {
      WorldStartScheduler.schedule(creator, onComplete);
   }

    /**
     * Prepares the shared auth services and default data pack resources ahead of the first
     * world start. Full worlds are still generated only when the queue or reset needs them.
     */
    public static void prewarmClientResourcesAsync() {
        // Returns early when resources are already warmed or there is no client. The
        // compare-and-set below lets only one caller start a warm at a time.
        if (sharedResourcesPrewarmed || CLIENT == null) {
            return;
        }
        if (!PREWARMING.compareAndSet(false, true)) {
            return;
        }
        // The warm must run on the client thread. This executor task posts it there and blocks on
        // a future, so the client thread is not held while waiting.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            try {
                CompletableFuture<Void> gate = new CompletableFuture<>();
                CLIENT.execute(() -> {
                    try {
                        WorldCreator.getInstance().warmSharedIntegratedResources();
                        sharedResourcesPrewarmed = true;
                        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Integrated server resources prewarmed");
                    } catch (Exception e) {
                        MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] Integrated server prewarm failed", e);
                    } finally {
                        gate.complete(null);
                    }
                });
                // Waits at most 120 seconds. A timeout throws and is logged by the outer catch,
                // while the posted warm may still finish later and set the flag.
                gate.get(120, java.util.concurrent.TimeUnit.SECONDS);
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] Integrated server prewarm interrupted", e);
            } finally {
                // Cleared on every outcome, so a later call can try again while
                // sharedResourcesPrewarmed is still false.
                PREWARMING.set(false);
            }
        });
    }

    /**
     * Fills the shared auth services, the user cache and the default resource manager, which later
     * startServer calls reuse.
     */
    private void warmSharedIntegratedResources() throws Exception {
        this.initAuthServices();
        ensureSharedResourceManager(DEFAULT_DATAPACKS);
    }

   WorldCreator(
      long overworldSeed,
      long netherSeed,
      long theEndSeed,
      long rngSeed,
      int serverCount,
      int queuePriority,
      boolean spectate,
      class_1934 defaultGameMode,
      boolean hardcore,
      boolean allowCommands,
      WorldCreator.TimerInitializer timerConsumer,
      WorldCreator.DataPacksModifier dataPacksModifier,
      Runnable afterServerSetup,
      Runnable beforeReset,
      Runnable beforeLeave,
      Consumer<class_1928> gameRulesConsumer,
      Consumer<WorldCreator> beforeJoin,
      boolean deferClientJoin
   ) {
      this.cachedStrongholds = Lists.newArrayList();
      this.cachedChunkMap = new HashMap<>();
      this.overworldSeed = overworldSeed;
      this.netherSeed = netherSeed;
      this.theEndSeed = theEndSeed;
      this.rngSeed = rngSeed;
      this.serverCount = serverCount;
      this.queuePriority = queuePriority;
      this.spectate = spectate;
      this.defaultGameMode = defaultGameMode;
      this.hardcore = hardcore;
      this.allowCommands = allowCommands;
      this.timerConsumer = timerConsumer;
      this.dataPacksModifier = dataPacksModifier;
      this.afterServerSetup = afterServerSetup;
      this.beforeReset = beforeReset;
      this.beforeLeave = beforeLeave;
      this.gameRulesConsumer = gameRulesConsumer;
      this.beforeJoin = beforeJoin;
      this.deferClientJoin = deferClientJoin;
      // Starts at NONE. start moves it to CACHING and then to READY.
      this.cacheStatus = WorldCacheStatus.NONE;
   }

   public WorldServerInfo getCurrentServer() {
      return this.currentServer.get();
   }

   public boolean isRunning() {
      return this.running;
   }

   public boolean isResetting() {
      return this.resetting;
   }

   public boolean isClientJoined() {
      return this.clientJoined;
   }

   public WorldCacheStatus getCacheStatus() {
      return this.cacheStatus;
   }

   public List<class_1923> getCachedStrongholds() {
      return this.cachedStrongholds;
   }

   public void updateCachedStrongholds(List<class_1923> strongholds) {
      this.cachedStrongholds = strongholds;
   }

   /**
    * Serializes the chunk right away into a tag stored under the world's dimension key string and
    * the chunk position packed as a long. A second call for the same position replaces the earlier
    * tag.
    */
   public void addCachedChunk(class_1923 chunkPos, class_2791 chunk, class_3218 world) {
      String registryKey = world.method_27983().toString();
      this.cachedChunkMap
         .computeIfAbsent(registryKey, k -> new HashMap<>())
         .put(chunkPos.method_8324(), class_2852.method_12410(world, chunk));
   }

   /**
    * Returns null when nothing is cached for that dimension or that position.
    */
   public class_2487 getCachedChunkTag(class_1923 chunkPos, class_3218 world) {
      Map<Long, class_2487> map = this.cachedChunkMap.get(world.method_27983().toString());
      return map == null ? null : map.get(chunkPos.method_8324());
   }

   /**
    * Names are added in createWorldLocked before each server starts and are cleared by shutdown.
    */
   public boolean isInCreator(MinecraftServer server) {
      return this.levelNameSet.contains(server.method_27728().method_150());
   }

   public void setEnableCheat(boolean enableCheat) {
      this.enableCheat = enableCheat;
   }

   public void start() {
      // Only one creator may generate at a time. The previous instance, at first the default one
      // from the static block, has its servers and queue threads stopped first.
      if (LAST_INSTANCE != null) {
         LAST_INSTANCE.shutdown();
      }

      MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Start creating worlds...");
      LAST_INSTANCE = this;
      activeGenerator = this;
      this.cacheStatus = WorldCacheStatus.CACHING;
      this.openLoadingScreen();
      // While a ranked match is preparing, the waiting screen replaces the vanilla loading screen
      // and any transition overlay is removed.
      if (shouldSuppressVanillaLoadingScreen()) {
         MatchBeginHelper.openWaitingScreenIfNeeded(CLIENT);
         clearTransitionOverlay();
      }
      // Must be set before createWorld, because canGenerateWorld checks it and would otherwise
      // skip creation.
      this.running = true;
      this.clientJoined = false;
      this.afterServerSetupDone = false;
      // Creates the first world on the calling thread. It returns once that server has been
      // started and listed, and queue threads are launched only afterwards.
      this.createWorld();
      // With a deferred join, the first world stays in serverInfoList until
      // joinClientWorldIfNeeded takes it, and the after-setup callback runs at that point.
      if (!this.deferClientJoin) {
         this.runAfterServerSetupOnce();
         this.joinWorld();
         this.clientJoined = true;
      }
      this.cacheStatus = WorldCacheStatus.READY;
      // Launched last, so the first world is already at the head of serverInfoList before standby
      // worlds queue behind it.
      this.scheduleQueueWorldGeneration();
   }

   /** Starts one background queue thread per configured standby server. */
   private void scheduleQueueWorldGeneration() {
      // Example: a fresh creator with serverCount 2 starts "Queue Server #1" and "#2". The loop
      // stops early once this creator becomes inactive. Once any standby thread is started,
      // cacheStatus ends as NONE instead of the READY set by start.
      if (this.serverCount <= 0) {
         return;
      }
      for (int i = 0; i < this.serverCount; i++) {
         if (!this.canGenerateWorld()) {
            return;
         }
         this.cacheStatus = WorldCacheStatus.NONE;
         this.createQueue();
      }
   }

   /**
    * Lets afterServerSetup run once per start, even though both start and joinClientWorldIfNeeded
    * can reach it.
    */
   private void runAfterServerSetupOnce() {
      if (this.afterServerSetupDone) {
         return;
      }
      this.afterServerSetupDone = true;
      this.afterServerSetup.run();
   }

   public void stopWorld() {
      this.stopWorld(false);
   }

   /** Leaves without showing the working screen, then shuts down all servers. */
   public void stopWorldFast() {
      this.stopWorld(true);
   }

   /**
    * Off the client thread the call is re-posted to it. On the client thread it leaves the world,
    * exits replay, and then stops every server this creator holds.
    */
   private void stopWorld(boolean fastExit) {
      if (!CLIENT.method_18854()) {
         CLIENT.execute(() -> this.stopWorld(fastExit));
      } else {
         this.leaveWorld(fastExit);
         MCSRRankedSimulatorClient.exitReplay();
         this.shutdown(fastExit);
      }
   }

   public void shutdown() {
      this.shutdown(false);
   }

   /**
    * Clears running and releases activeGenerator before anything else. From then on queue threads
    * that check canGenerateWorld, and server factories in startServer, stop adding worlds.
    */
   private void shutdown(boolean asyncServerStop) {
      MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Shutdown all servers...");
      this.running = false;
      if (activeGenerator == this) {
         activeGenerator = null;
      }
      this.interruptQueueThreads();
      this.cacheStatus = WorldCacheStatus.NONE;
      this.cachedChunkMap.clear();
      this.cachedStates = null;
      this.levelNameSet.clear();
      // The current server is detached from currentServer before its stop is scheduled, so
      // getCurrentServer returns null from here on.
      WorldServerInfo active = this.getCurrentServer();
      if (active != null) {
         class_1132 server = active.getServer();
         this.currentServer.set(null);
         this.scheduleServerStop(server, true);
      } else {
         this.currentServer.set(null);
      }

      // Stop new server objects before any client can join them.
      for (WorldServerInfo info : new ArrayList<>(this.serverInfoList)) {
         this.scheduleServerStop(info.getServer(), true);
      }
      this.serverInfoList.clear();
   }

   /** Stops standby servers but keeps the active world and join state. */
   public void shutdownBackgroundServers() {
      // Does nothing after shutdown. Otherwise it interrupts queue threads and stops each listed
      // standby server, leaving currentServer and the client connection alone.
      if (!this.running) {
         return;
      }
      MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Stopping background queue servers...");
      this.interruptQueueThreads();
      for (WorldServerInfo info : new ArrayList<>(this.serverInfoList)) {
         this.scheduleServerStop(info.getServer(), true);
      }
      this.serverInfoList.clear();
   }

   /** Waits until no queue thread is generating a world. */
   public static void awaitIdleGeneration(long timeoutMs) {
      // Polls LAST_INSTANCE's queue threads every 50 ms until none is alive. For example, a 1000
      // ms timeout allows about 20 polls before the warning. An interrupt restores the flag and
      // returns at once, without the warning.
      long deadline = System.nanoTime() + java.util.concurrent.TimeUnit.MILLISECONDS.toNanos(timeoutMs);
      while (System.nanoTime() < deadline) {
         boolean busy = false;
         // Read again on each pass, because start may replace the instance during the wait.
         WorldCreator creator = LAST_INSTANCE;
         if (creator != null) {
            for (Thread thread : creator.queueThreads) {
               if (thread.isAlive()) {
                  busy = true;
                  break;
               }
            }
         }
         if (!busy) {
            return;
         }
         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
         }
      }
      MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] Timed out waiting for queue generation threads");
   }

   /**
    * Interrupting only asks the threads to stop. The list is cleared right away, so threads still
    * finishing no longer count for awaitIdleGeneration or for joinWorld's wait.
    */
   private void interruptQueueThreads() {
      for (Thread thread : this.queueThreads) {
         thread.interrupt();
      }
      this.queueThreads.clear();
   }

   /**
    * False after this creator's shutdown, and false once another creator's start takes over
    * activeGenerator.
    */
   private boolean canGenerateWorld() {
      return this.running && activeGenerator == this;
   }

   /**
    * Skips null servers and those for which method_3750 is true. Background stops run on the
    * shared executor, so the caller does not wait for them.
    */
   private void scheduleServerStop(class_1132 server, boolean background) {
      if (server == null || server.method_3750()) {
         return;
      }
      Runnable stop = () -> this.stopServerGracefully(server);
      if (background) {
         MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(stop);
      } else {
         stop.run();
      }
   }

   /**
    * Clears pending tasks and the running flag first. It then calls method_3747(false) directly
    * when already on the server's own thread, or posts that call to the server otherwise. Failures
    * are logged, not thrown.
    */
   private void stopServerGracefully(class_1132 server) {
      if (server == null || server.method_3750()) {
         return;
      }
      stopServerTasks(server);
      MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Stopping '{}'...", levelName(server));
      try {
         if (server.method_3777() == Thread.currentThread()) {
            if (!server.method_3750()) {
               server.method_3747(false);
            }
            return;
         }
         server.execute(() -> {
            try {
               if (!server.method_3750()) {
                  server.method_3747(false);
               }
            } catch (Exception e) {
               MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] Stop failed for '{}'", levelName(server), e);
            }
         });
      } catch (Exception e) {
         MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] Failed to schedule stop for '{}'", levelName(server), e);
      }
   }

   /**
    * ranked$stopAllTasks runs only when the server implements ServerTaskClearer. The running flag
    * is cleared through the accessor in every case.
    */
   private static void stopServerTasks(MinecraftServer server) {
      if (server instanceof ServerTaskClearer) {
         ((ServerTaskClearer)server).ranked$stopAllTasks();
      }
      ((MinecraftServerAccess)server).setRunning(false);
   }

   public void leaveWorld() {
      this.leaveWorld(false);
   }

   public void leaveWorldFast() {
      this.leaveWorld(true);
   }

   /**
    * Runs only on the client thread and re-posts itself otherwise. The fast-reset flag stays
    * raised for the whole leave and is lowered before the cached client world state is reset.
    */
   private void leaveWorld(boolean fastExit) {
      if (!CLIENT.method_18854()) {
         CLIENT.execute(() -> this.leaveWorld(fastExit));
      } else {
         MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] leaving the server...");
         SimCompatibleWorker.setFastResetActivate(true);
         class_1132 server = CLIENT.method_1576();
         class_638 clientWorld = CLIENT.field_1687;
         MinecraftClientAccess access = (MinecraftClientAccess)CLIENT;
         // The first branch covers every case except one: a server with no client world and a
         // handler whose connection passes method_10758. That remaining case only stops the
         // server's tasks and detaches it.
         if (server == null || clientWorld != null || CLIENT.method_1562() == null || !CLIENT.method_1562().method_2872().method_10758()) {
            if (clientWorld != null) {
               class_424 working = new class_424(new class_2588("menu.working"));

               // When a client world exists, its method_8525 runs before the handler is torn down,
               // and the connection's listener is cleared afterwards.
               clientWorld.method_8525();

               class_634 handler = CLIENT.method_1562();
               if (handler != null) {
                  ((ClientLeaveHelper) CLIENT).mcsrranked$cancelClientTasks();
                  handler.method_2868();
                  handler.method_2872().method_10747(null);
               }

               // Unless fastExit is set, the working screen is shown before the server is
               // detached. Either way the server only has its tasks stopped and is detached; the
               // full stop is scheduled by stopWorld or resetWorld.
               if (server != null) {
                  if (!fastExit) {
                     RankedScreenNavigation.openScreenDirect(CLIENT, working);
                  }
                  stopServerTasks(server);
                  access.setServer(null);
               }

               // Passed the same working screen, and skipped on a fast exit just like the screen
               // above.
               if (!fastExit) {
                  CLIENT.method_18096(working);
               }
            } else if (server != null) {
               stopServerTasks(server);
               access.setServer(null);
            }
         } else {
            stopServerTasks(server);
            access.setServer(null);
         }

         SimCompatibleWorker.setFastResetActivate(false);
         resetClientWorldState();
      }
   }

   /** Clears the client's cached world state after leaving. */
   private static void resetClientWorldState() {
      ((ClientLeaveHelper)CLIENT).mcsrranked$resetWorldCache();
   }

   /**
    * Acts only on the client thread, and only when there is a current server, a client world, a
    * network handler with a non-null method_2890, and no reset already running. Any other state
    * makes the call a no-op.
    */
   public void resetWorld() {
      if (!CLIENT.method_18854()) {
         CLIENT.execute(this::resetWorld);
      } else if (this.getCurrentServer() == null) {
         ;
      } else if (CLIENT.field_1687 == null) {
         ;
      } else if (CLIENT.method_1562() == null) {
         ;
      } else if (CLIENT.method_1562().method_2890() == null) {
         ;
      } else if (this.resetting) {
         ;
      } else {
         MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] resetting the server...");
         // Blocks a nested reset while joinWorld below pumps client ticks.
         this.resetting = true;

         // Captured before leaving, so the old server can still be stopped after joinWorld
         // replaces currentServer.
         WorldServerInfo retiring = this.getCurrentServer();
         try {
            this.beforeLeave.run();
            this.leaveWorld();
            if (retiring != null) {
               this.scheduleServerStop(retiring.getServer(), true);
            }
            this.beforeReset.run();
            // Queues one replacement world in the background. joinWorld then takes the oldest
            // ready server, which may be an existing standby rather than this new one.
            this.createQueue();
            this.joinWorld();
         } finally {
            this.resetting = false;
         }
      }
   }

   private void createQueue() {
      if (!this.canGenerateWorld()) {
         return;
      }
      MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] creating new queue...");
      // The world is created only if the creator is still active when the thread runs. Errors are
      // logged only while it is still active, so failures caused by a shutdown are not logged.
      Thread thread = new Thread(() -> {
         try {
            if (this.canGenerateWorld()) {
               this.createWorld();
            }
         } catch (Throwable e) {
            if (this.canGenerateWorld()) {
               MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] queue create failed", e);
            }
         } finally {
            // Removing itself lets joinWorld's wait loop and awaitIdleGeneration see that this
            // generation has ended.
            this.queueThreads.remove(Thread.currentThread());
         }
      }, "Queue Server #" + this.serverIndex.getAndIncrement());
      thread.setPriority(this.queuePriority);
      // Added before start, so the thread's own removal in finally can never run before it is
      // listed.
      this.queueThreads.add(thread);
      thread.start();
   }

   /** Thread-safe trigger; schedules the deferred join on the client thread and reports whether it did. */
   public boolean requestDeferredClientJoin() {
      // Returns false when the client has already joined, the creator is stopped, a join is
      // already pending, or there is no client. Otherwise it posts one join task and clears the
      // pending flag when that task ends.
      if (this.clientJoined || !this.running || this.deferredJoinScheduled || CLIENT == null) {
         return false;
      }
      this.deferredJoinScheduled = true;
      CLIENT.execute(() -> {
         try {
            this.joinClientWorldIfNeeded();
         } finally {
            this.deferredJoinScheduled = false;
         }
      });
      return true;
   }

   /** Joins the first ready world if the client has not joined one yet. */
   public void joinClientWorldIfNeeded() {
      if (!CLIENT.method_18854()) {
         CLIENT.execute(this::joinClientWorldIfNeeded);
         return;
      }
      // On the client thread, pumps client ticks until a standby server is listed or the creator
      // stops. In the second case it returns without joining.
      if (this.clientJoined || !this.running) {
         return;
      }
      while (this.serverInfoList.isEmpty() && this.running) {
         pumpClientTickSafe();
      }
      if (this.serverInfoList.isEmpty()) {
         return;
      }
      // Here the after-setup callback runs after the join, whereas start without deferral runs it
      // before joining.
      this.joinWorld();
      this.clientJoined = true;
      this.runAfterServerSetupOnce();
   }

   /**
    * Re-posts to the client thread. While a ranked match is preparing nothing is shown; otherwise
    * method_18099 is called and the progress screen opens.
    */
   private void openLoadingScreen() {
      if (!CLIENT.method_18854()) {
         CLIENT.execute(this::openLoadingScreen);
      } else if (shouldSuppressVanillaLoadingScreen()) {
         ;
      } else {
         CLIENT.method_18099();
         class_435 progress = new class_435();
         RankedScreenNavigation.openScreenDirect(CLIENT, progress);
      }
   }

   /**
    * Removes the overlay only when it is a RankedTransitionOverlay, leaving any other overlay in
    * place.
    */
   public static void clearTransitionOverlay() {
      if (CLIENT != null && CLIENT.method_18506() instanceof RankedTransitionOverlay) {
         CLIENT.method_18502(null);
      }
   }

   /** True while the online match is counting down, generating, or running before its timer starts. */
   public static boolean isRankedMatchPreparingNow() {
      return MCSRRankedSimulatorClient.getOnlineMatch().map(WorldCreator::isRankedMatchPreparing).orElse(false);
   }

   private static boolean shouldSuppressVanillaLoadingScreen() {
      return isRankedMatchPreparingNow();
   }

   public static boolean isRankedMatchPreparingPublic(OnlineMatch match) {
      return isRankedMatchPreparing(match);
   }

   /**
    * restoreScreenAfterSilentJoin will not reopen a screen of any of these types.
    */
   public static boolean isVanillaLoadingScreen(class_437 screen) {
      return screen instanceof class_435
         || screen instanceof class_3928
         || screen instanceof class_434
         || screen instanceof class_424;
   }

   /**
    * Example: RUNNING with isTimerStarted false counts as preparing. RUNNING with the timer
    * started does not, and neither does a null match.
    */
   private static boolean isRankedMatchPreparing(OnlineMatch match) {
      if (match == null) {
         return false;
      }
      MatchStatus status = match.getStatus();
      return status == MatchStatus.COUNTDOWN
         || status == MatchStatus.START_GEN
         || (status == MatchStatus.RUNNING && !match.isTimerStarted());
   }

   /**
    * Once the client has joined during a silent ranked load, shows the waiting screen and
    * asks the local simulator to start the match if it has not started yet.
    */
   public static void signalRankedServerReadyForCountdown() {
      // Acts only on the client thread, while a ranked match is preparing, after the current
      // creator has joined, and when the match status is START_GEN.
      if (CLIENT == null) {
         return;
      }
      if (!CLIENT.method_18854()) {
         CLIENT.execute(WorldCreator::signalRankedServerReadyForCountdown);
         return;
      }
      if (!shouldSuppressVanillaLoadingScreen()) {
         return;
      }
      WorldCreator creator = getInstance();
      if (!creator.isClientJoined()) {
         return;
      }
      MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
         if (match.getStatus() != MatchStatus.START_GEN) {
            return;
         }
         MatchBeginHelper.openWaitingScreenIfNeeded(CLIENT);
         clearTransitionOverlay();
         // The start reply is sent only when the match has no RUNNING time recorded, so repeated
         // signals do not start it twice.
         if (match.getEachTime(MatchStatus.RUNNING) == null) {
            LocalRankedSimulator.getInstance().reply("m$start", MatchFlowHandlers.SEED_TYPE_COUNTDOWN_SEC);
         }
      });
   }

   /**
    * Pumps the client loop when called on the client thread, otherwise sleeps briefly.
    * Waiting work never sleeps the client thread.
    */
   private static void awaitTick() {
      // Off the client thread, each call sleeps 16 ms, so wait loops such as
      // checkArtificialLavaPool poll at that rate there.
      if (CLIENT != null && CLIENT.method_18854()) {
         pumpClientTickSafe();
         return;
      }
      try {
         Thread.sleep(16L);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   /**
    * Marks that this thread is already pumping the client loop. If tick or render code then
    * reaches a wait loop, it sleeps instead of pumping recursively.
    */
   private static final ThreadLocal<Boolean> REENTRANT_CLIENT_PUMP =
         ThreadLocal.withInitial(() -> Boolean.FALSE);

   /**
    * Advances the client game loop; a nested call made while the loop is already being
    * pumped only waits briefly instead of pumping again.
    */
   private static void pumpClientTick() {
      pumpClientTickSafe();
   }

   /**
    * Off the client thread, or with no client, this falls back to awaitTick's 16 ms sleep. The
    * flag is reset in finally, so an exception from tick or render does not leave every later pump
    * on this thread sleeping.
    */
   private static void pumpClientTickSafe() {
      if (CLIENT == null || !CLIENT.method_18854()) {
         awaitTick();
         return;
      }
      if (Boolean.TRUE.equals(REENTRANT_CLIENT_PUMP.get())) {
         try {
            Thread.sleep(16L);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
         return;
      }
      REENTRANT_CLIENT_PUMP.set(true);
      try {
         MinecraftClientAccess access = (MinecraftClientAccess) CLIENT;
         access.mcsrranked$tick();
         access.mcsrranked$render(false);
      } finally {
         REENTRANT_CLIENT_PUMP.set(false);
      }
   }

   /**
    * Ticks the loading screen, when one is given, before pumping, so its progress keeps advancing
    * while joinWorld waits on the client thread.
    */
   private static void pumpLoadingTick(class_3928 loading) {
      if (loading != null) {
         loading.method_25393();
      }
      pumpClientTickSafe();
   }

   /**
    * Checked once without the lock to return quickly. It is checked again under CREATE_WORLD_LOCK
    * because a shutdown or another start may happen while this thread waits for the lock.
    */
   private void createWorld() {
      if (!this.canGenerateWorld()) {
         return;
      }
      synchronized (CREATE_WORLD_LOCK) {
         if (!this.canGenerateWorld()) {
            return;
         }
         this.createWorldLocked();
      }
   }

   private void createWorldLocked() {
      // Example: a suffix of "Qz81bWmKd" gives "mcsrranked #Qz81bWmKd", which WORLD_NAME_REGEX
      // matches.
      String newWorldName = String.format("mcsrranked #%s", randomWorldSuffix());
      // Trims before the new name is pushed. With three tracked names, the stack holds four once
      // the next line adds this one.
      deleteOldWorlds();
      CURRENT_WORLD_STACK.add(newWorldName);
      SimCompatibleWorker.disableAtumResetting();
      if (CLIENT.field_1724 != null) {
         CLIENT.field_1724.field_7514.field_7545 = 0;
      }

      // Game rules start from defaults and gameRulesConsumer adjusts them. The pack lists are
      // mutable copies, so dataPacksModifier can edit them without touching DEFAULT_DATAPACKS.
      class_1928 gameRules = new class_1928();
      this.gameRulesConsumer.accept(gameRules);
      List<String> enabledPacks = Lists.newArrayList(DEFAULT_DATAPACKS.method_29547());
      List<String> disabledPacks = Lists.newArrayList(DEFAULT_DATAPACKS.method_29550());
      this.dataPacksModifier.modify(enabledPacks, disabledPacks);
      class_5359 dataPackSettings = new class_5359(enabledPacks, disabledPacks);
      // A null defaultGameMode still yields a mode here. joinWorld checks for null separately to
      // decide whether to switch mode when cheats are enabled.
      class_1934 mode = this.defaultGameMode != null ? this.defaultGameMode : class_1934.field_9215;
      class_1267 difficulty = this.hardcore ? class_1267.field_5807 : class_1267.field_5802;
      class_1940 levelInfo = new class_1940(newWorldName, mode, this.hardcore, difficulty, this.allowCommands, gameRules, dataPackSettings);
      class_5285 baseOptions = class_5285.method_28009();
      this.applySeedsToOptions(baseOptions);
      // Gets the overworld seed. The two checks below may each replace generatorOptions with
      // another options object.
      class_5285 generatorOptions = baseOptions.method_28024(false, OptionalLong.of(this.overworldSeed));
      if (!generatorOptions.method_28029()) {
         generatorOptions = generatorOptions.method_28037();
      }

      if (generatorOptions.method_28030()) {
         generatorOptions = generatorOptions.method_28038();
      }

      // Applied again because generatorOptions may now be a different object from baseOptions.
      // applySeedsToOptions does nothing when options are not a SeedSeparateHelper.
      this.applySeedsToOptions(generatorOptions);
      // Recorded before the server starts, so isInCreator already recognizes the name during
      // startup.
      this.levelNameSet.add(levelInfo.method_27339());

      try {
         this.startServer(levelInfo, generatorOptions, dataPackSettings);
      } catch (Exception e) {
         // Checked exceptions are wrapped here. A queue thread then logs them through its
         // Throwable catch, and start passes them on to its caller.
         throw new RuntimeException(e);
      }
   }

   private void applySeedsToOptions(class_5285 options) {
      if (!(options instanceof SeedSeparateHelper)) {
         return;
      }
      SeedSeparateHelper helper = (SeedSeparateHelper) options;
      helper.ss$setNetherSeed(this.netherSeed);
      helper.ss$setTheEndSeed(this.theEndSeed);
      helper.ss$setRNGSeed(this.rngSeed);
   }

   /**
    * A seed of zero keeps the generator that came from the options. Only a non-zero nether or end
    * seed gets a rebuilt generator.
    */
   private void patchDimensionSeeds(class_2370<class_5363> registry) {
      if (this.netherSeed != 0L) {
         replaceDimensionGenerator(registry, class_5363.field_25413, this.netherSeed, true);
      }
      if (this.theEndSeed != 0L) {
         replaceDimensionGenerator(registry, class_5363.field_25414, this.theEndSeed, false);
      }
   }

   private static void replaceDimensionGenerator(
      class_2370<class_5363> registry,
      class_5321<class_5363> dimensionKey,
      long dimSeed,
      boolean nether
   ) {
      // Returns without change when the registry has no entry for the key.
      class_5363 options = registry.method_29107(dimensionKey);
      if (options == null) {
         return;
      }
      class_2794 generator = nether
         ? DimensionTypeInvoker.invokeCreateNetherGenerator(dimSeed)
         : DimensionTypeInvoker.invokeCreateEndGenerator(dimSeed);
      // Re-registers under the same raw id taken from method_10249. It keeps the entry's
      // method_29566 value and swaps only the generator.
      registry.method_10273(
         registry.method_10249(options),
         dimensionKey,
         new class_5363(options.method_29566(), generator)
      );
   }

   private void startServer(class_1940 levelInfo, class_5285 generatorOptions, class_5359 dataPackSettings) throws Exception {
      // Removes any folder left with the same name before opening a new storage session for it.
      deleteWorld(levelInfo.method_27339());
      class_32 levelStorage = CLIENT.method_1586();
      class_32.class_5143 session = levelStorage.method_27002(levelInfo.method_27339());
      class_5318.class_5319 registryTracker = class_5318.method_29117();
      WorldResourceManager worldResourceManager = this.createResourceManager(dataPackSettings);
      class_5382 registryOps = class_5382.method_29753(JsonOps.INSTANCE, worldResourceManager.getServerResourceManager().method_29474(), registryTracker);
      // Decodes the options' dimension registry through registry ops backed by the server resource
      // manager. Errors are logged and a partial result is used; when no result exists, the
      // options' own registry is used unchanged.
      DataResult<class_2370<class_5363>> dataResult = registryOps.method_29755(
         generatorOptions.method_28609(), class_2378.field_25490, class_5363.field_25411
      );
      class_2370<class_5363> dimensionRegistry = dataResult.<class_2370<class_5363>>resultOrPartial(MCSRRankedSimulatorMod.LOGGER::error)
         .orElse(generatorOptions.method_28609());
      // Patched after decoding, so the replaced nether and end generators are the ones the saved
      // options and the server receive.
      this.patchDimensionSeeds(dimensionRegistry);
      generatorOptions = ((GeneratorOptionsInvoker) generatorOptions).mcsrranked$withDimensionRegistry(dimensionRegistry);
      class_31 saveProperties = new class_31(levelInfo, generatorOptions, dataResult.lifecycle());
      // Puts a "mcsrranked" entry set to true into the level data before the properties are
      // written through the session.
      saveProperties.method_24285("mcsrranked", true);
      ((LevelStorageSessionInvoker)session).mcsrranked$writeLevelProperties(registryTracker, saveProperties);
      worldResourceManager.getServerResourceManager().method_29475();
      // Makes sure the shared references are set, because the server constructor below reads the
      // session service, profile repository and user cache from them.
      this.initAuthServices();
      class_3953 tracker = new class_3953(11);
      // Only threads named by createQueue pass their priority on to the new server thread. For any
      // other caller this stays null, and the server thread keeps its default priority.
      final Integer priority = Thread.currentThread().getName().startsWith("Queue Server #") ? Thread.currentThread().getPriority() : null;
      class_1132 newServer = class_1132.method_29740(thread -> {
         class_1132 integratedServer = new class_1132(
            thread,
            CLIENT,
            registryTracker,
            session,
            worldResourceManager.getResourcePackManager(),
            worldResourceManager.getServerResourceManager(),
            saveProperties,
            SHARED_SESSION_SERVICE.get(),
            SHARED_GAME_PROFILE_REPOSITORY.get(),
            SHARED_USER_CACHE.get(),
            progress -> {
               tracker.method_17675();
               return new class_3952(tracker, runnable -> ((RenderTaskQueue)CLIENT).ranked$addRenderTask(runnable));
            }
         );
         if (priority != null) {
            thread.setPriority(priority);
         }

         // When the server supports this hook, onFinishWorldLoad is registered as its updater.
         if (integratedServer instanceof PreInitWorldData) {
            ((PreInitWorldData)integratedServer).ranked$setUpdater(this::onFinishWorldLoad);
         }

         // A server built after this creator stopped is still returned but is not listed, so no
         // join can pick it up.
         if (this.canGenerateWorld()) {
            this.serverInfoList.add(new WorldServerInfo(levelInfo.method_27339(), integratedServer, tracker));
         }
         return integratedServer;
      });
      MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] starting '{}'...", levelName(newServer));
   }

   private void onFinishWorldLoad(MinecraftServer server) {
      // The creator's first load captures every CloneableState from each dimension's loaded
      // states. Each later load puts a fresh copy of those states into the matching dimension,
      // replacing any loaded state with the same name.
      if (this.cachedStates != null) {
         for (class_3218 world : server.method_3738()) {
            Map<String, CloneableState<?>> stateMap = this.cachedStates.get(world.method_27983());
            if (stateMap == null) {
               continue;
            }

            class_26 manager = world.method_17983();

            for (Map.Entry<String, CloneableState<?>> entry : stateMap.entrySet()) {
               ((PersistentStateManagerAccess)manager).mcsrranked$getLoadedStates().put(entry.getKey(), entry.getValue().copy());
            }
         }
      } else {
         this.cachedStates = new HashMap<>();

         for (class_3218 world : server.method_3738()) {
            class_5321<class_1937> key = world.method_27983();
            Map<String, CloneableState<?>> worldStates = new HashMap<>();

            for (Map.Entry<String, class_18> entry : managerStates(world).entrySet()) {
               if (entry.getValue() instanceof CloneableState) {
                  worldStates.put(entry.getKey(), (CloneableState)entry.getValue());
               }
            }

            this.cachedStates.put(key, worldStates);
         }
      }

      // Runs after the state handling and blocks until the lava check on the server's executor has
      // finished.
      this.checkArtificialLavaPool(server);
   }

   private static Map<String, class_18> managerStates(class_3218 world) {
      return ((PersistentStateManagerAccess)world.method_17983()).mcsrranked$getLoadedStates();
   }

   private void checkArtificialLavaPool(MinecraftServer server) {
      // The check runs on the server's executor while this thread waits on the flag. It pumps
      // client ticks if this is the client thread and sleeps 16 ms per pass otherwise.
      AtomicBoolean done = new AtomicBoolean(false);
      server.execute(() -> {
         // Every lava lake listed by the spawn state of server.method_30002() is checked against
         // that same world.
         for (LavaLakeInfo lavaLakeInfo : WorldSpawnState.fromWorld(server.method_30002()).getLavaLakeList()) {
            lavaLakeInfo.checkGenerated(
               server.method_30002(), server.method_30002().method_27056(), server.method_30002().method_14178().method_12129()
            );
         }

         done.set(true);
      });

      while (!done.get()) {
         awaitTick();
      }
   }

   /**
    * Creates the session service and profile repository together when either is missing, using a
    * random client token. Later calls keep the existing pair.
    */
   private void initAuthServices() {
      if (SHARED_SESSION_SERVICE.get() == null || SHARED_GAME_PROFILE_REPOSITORY.get() == null) {
         YggdrasilAuthenticationService auth = new YggdrasilAuthenticationService(Proxy.NO_PROXY, UUID.randomUUID().toString());
         SHARED_SESSION_SERVICE.set(auth.createMinecraftSessionService());
         SHARED_GAME_PROFILE_REPOSITORY.set(auth.createProfileRepository());
      }

      if (SHARED_USER_CACHE.get() == null) {
         // Built once from the shared repository, with its file in the client's field_1697
         // directory under MinecraftServer.field_4588's file name.
         SHARED_USER_CACHE.set(
            new class_3312(SHARED_GAME_PROFILE_REPOSITORY.get(), new File(CLIENT.field_1697, MinecraftServer.field_4588.getName()))
         );
         // These static setters run only when the user cache is first created, not on every call.
         class_2631.method_11337(SHARED_USER_CACHE.get());
         class_2631.method_11336(SHARED_SESSION_SERVICE.get());
         class_3312.method_14510(false);
      }
   }

    /**
     * Default settings return the shared manager when one exists. Any other settings build a new
     * manager on each call.
     */
    private WorldResourceManager createResourceManager(class_5359 dataPackSettings) throws Exception {
      WorldResourceManager cached = SHARED_RESOURCE_MANAGER.get();
      if (cached != null && dataPackSettings.equals(DEFAULT_DATAPACKS)) {
         return cached;
      }
      return ensureSharedResourceManager(dataPackSettings);
    }

    /**
     * Repeats the cache check because prewarming calls this method directly. Only a manager built
     * for DEFAULT_DATAPACKS is stored, so every later default world reuses the first successful
     * default build.
     */
    private WorldResourceManager ensureSharedResourceManager(class_5359 dataPackSettings) throws Exception {
       WorldResourceManager cached = SHARED_RESOURCE_MANAGER.get();
       if (cached != null && dataPackSettings.equals(DEFAULT_DATAPACKS)) {
          return cached;
       }

       // Packs come from two providers, a new class_3286 and the client's built-in pack provider.
       // method_29736 then applies the requested enabled and disabled lists to this manager.
       class_3283<class_3288> packManager = new class_3283<>(
             class_3288::new,
             new class_3285[]{
                   new class_3286(),
                   ((MinecraftClientPackAccess) CLIENT).mcsrranked$getBuiltinPackProvider()
             }
       );
       MinecraftServer.method_29736(packManager, dataPackSettings, false);
       CompletableFuture<class_5350> loadingFuture = WorldResourceManager.createServer(
             packManager.method_29211(), class_2170.class_5364.field_25421, 2, class_156.method_18349(), class_156.method_18349()
       );

       // The load is asynchronous. On the client thread this loop keeps ticking and rendering the
       // client until it completes; on other threads it sleeps 16 ms per check.
       while (!loadingFuture.isDone()) {
          pumpClientTick();
       }

       // join rethrows a failed load as an unchecked exception, which reaches whoever asked for
       // the manager.
       class_5350 serverResourceManager = loadingFuture.join();
       WorldResourceManager manager = new WorldResourceManager(packManager, serverResourceManager);
       if (dataPackSettings.equals(DEFAULT_DATAPACKS)) {
          SHARED_RESOURCE_MANAGER.set(manager);
       }
       return manager;
    }

   private void joinWorld() {
      if (!CLIENT.method_18854()) {
         CLIENT.execute(this::joinWorld);
      } else {
         MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] joining the server...");
         // Spectating skips both the settings hook and beforeJoin.
         if (!this.spectate) {
            SimCompatibleWorker.standardSettingsInit();
            this.beforeJoin.accept(this);
         }

         // The running check comes after beforeJoin, so on a stopped creator the callback has
         // already run before this exception.
         if (!this.running) {
            throw new IllegalStateException("WorldCreator not running");
         }

         // Waits only while a live queue thread may still list a server. With no queue thread and
         // an empty list, the join fails with an exception instead of waiting.
         while (this.serverInfoList.isEmpty() && !this.queueThreads.isEmpty()) {
            pumpClientTick();
         }
         if (this.serverInfoList.isEmpty()) {
            throw new IllegalStateException("No world to join");
         }

         WorldServerInfo serverInfo = this.serverInfoList.remove(0);
         WorldServerInfo previous = this.currentServer.get();
         // With cheats on, method_14607(true) is applied to the result of method_3760. field_9220
         // is set as the server's mode only when no default game mode was configured.
         if (this.enableCheat) {
            serverInfo.getServer().method_3760().method_14607(true);
            if (this.defaultGameMode == null) {
               serverInfo.getServer().method_3838(class_1934.field_9220);
            }
         }

         this.currentServer.set(serverInfo);
         // The old server is stopped in the background only when it differs from the one just
         // joined.
         if (previous != null && previous.getServer() != serverInfo.getServer()) {
            this.scheduleServerStop(previous.getServer(), true);
         }

         ((MinecraftClientAccess)CLIENT).setServer(serverInfo.getServer());
         // Queue servers may start at queuePriority; the joined server's thread returns to normal
         // priority.
         serverInfo.getServer().method_3777().setPriority(Thread.NORM_PRIORITY);
         boolean hideLoadingUi = shouldSuppressVanillaLoadingScreen();
         if (hideLoadingUi) {
            MatchBeginHelper.openWaitingScreenIfNeeded(CLIENT);
         }
         // On the silent path, the screen open after the waiting-screen call is remembered so it
         // can be restored after the join. On the other path, the loading screen built from this
         // server's tracker is shown.
         class_437 restoreScreen = hideLoadingUi ? CLIENT.field_1755 : null;
         class_3928 loading = new class_3928(serverInfo.getTracker());
         if (!hideLoadingUi) {
            CLIENT.method_1507(loading);
         }

         // Allows up to 7200 loading ticks. A timeout only logs, and the join continues.
         this.waitForWorldReady(loading, serverInfo);

         class_1132 integratedServer = CLIENT.method_1576();
         // Returns with the loading screen still open when the client has no integrated server
         // after the wait.
         if (integratedServer == null) {
            MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] no integrated server after wait; staying on loading screen");
            return;
         }

         // Network IO can still be missing once the world is ready, so up to 360 more loading
         // ticks are allowed. After that, the join gives up with the loading screen left open.
         int netWaitMaxTicks = 360;
         for (int netWaitTicks = 0;
              integratedServer.method_3787() == null && netWaitTicks < netWaitMaxTicks;
              netWaitTicks++) {
            pumpLoadingTick(loading);
         }

         if (integratedServer.method_3787() == null) {
            MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] network IO not ready; staying on loading screen");
            return;
         }

         java.net.SocketAddress address = integratedServer.method_3787().method_14353();
         // Connects to the server's local address and installs a login handler that logs
         // disconnect text. It then sends a class_2889 handshake naming that address, followed by
         // a class_2915 packet built from the client's profile.
         class_2535 connection = class_2535.method_10769(address);
         connection.method_10763(new class_635(connection, CLIENT, null, status -> MCSRRankedSimulatorMod.LOGGER.warn(status.getString())));
         connection.method_10743(new class_2889(
                 address.toString(), 0, class_2539.field_20593
         ));
         connection.method_10743(
                 new class_2915(CLIENT.method_1548()
                         .method_1677())
         );
         MinecraftClientAccess access = (MinecraftClientAccess)CLIENT;
         // The connection and the integrated-server-running flag are set on the client through the
         // accessor only after the packets are queued.
         access.setConnection(connection);
         access.setIntegratedServerRunning(true);
         if (!this.spectate) {
            SimCompatibleWorker.standardSettingsTail(serverInfo.getWorldName());
         }

         // The timer callback receives the timer before TimerBridge starts it under the joined
         // world's name.
         this.timerConsumer.init(TimerBridge.getTimer(), serverInfo);
         TimerBridge.startTimer(serverInfo.getWorldName());
         MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] joined '{}'", serverInfo.getWorldName());
         if (hideLoadingUi) {
            restoreScreenAfterSilentJoin(restoreScreen);
         }
      }
   }

   /** After a silent join, restores the prior screen, or reopens the waiting screen while the match is preparing. */
   private static void restoreScreenAfterSilentJoin(class_437 restoreScreen) {
      // Does nothing once the match is no longer preparing. A remembered screen is reopened unless
      // it is null or a vanilla loading screen; in those cases the waiting screen is reopened
      // instead.
      if (CLIENT == null || !shouldSuppressVanillaLoadingScreen()) {
         return;
      }
      if (restoreScreen != null && !isVanillaLoadingScreen(restoreScreen)) {
         CLIENT.method_1507(restoreScreen);
         return;
      }
      MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
         if (isRankedMatchPreparing(match)) {
            MatchBeginHelper.openWaitingScreenIfNeeded(CLIENT);
         }
      });
   }

   /**
    * Pumps loading ticks while method_3806 is true and method_3820 is false, stopping after 7200
    * pumps. A server that stops running ends the wait early without a warning.
    */
   private void waitForWorldReady(class_3928 loading, WorldServerInfo serverInfo) {
      class_1132 server = serverInfo.getServer();
      int ticks = 0;
      int maxTicks = 7200;
      while (ticks < maxTicks && server.method_3806() && !server.method_3820()) {
         pumpLoadingTick(loading);
         ticks++;
      }
      if (ticks >= maxTicks) {
         MCSRRankedSimulatorMod.LOGGER.warn(
               "[WorldCreator] timed out waiting for world load (loading={}, running={})",
               server.method_3820(),
               server.method_3806()
         );
      }
   }

   private static String levelName(MinecraftServer s) {
      return s.method_27728().method_150();
   }

   private static void deleteOldWorlds() {
      class_32 storage = CLIENT.method_1586();
      // The stack is empty on first use after the class loads. It is then filled with matching
      // save folders, oldest first by modification time; a listing failure leaves it empty.
      if (CURRENT_WORLD_STACK.isEmpty()) {
         Path saves = storage.method_19636();
         if (Files.isDirectory(saves)) {
            try (Stream<Path> worlds = Files.list(saves)) {
               worlds
                  .filter(Files::isDirectory)
                  .sorted(Comparator.comparingLong(p -> p.toFile().lastModified()))
                  .forEach(p -> {
                     Matcher m = WORLD_NAME_REGEX.matcher(p.getFileName().toString());
                     if (m.find()) {
                        CURRENT_WORLD_STACK.add(p.getFileName().toString());
                     }
                  });
            } catch (IOException e) {
            }
         }
      }

      // Example: with five tracked names, the two oldest are deleted and three remain. Each
      // deletion is followed by one wait tick.
      while (CURRENT_WORLD_STACK.size() > 3) {
         deleteWorld(CURRENT_WORLD_STACK.remove(0));
         awaitTick();
      }
   }

   /**
    * Deletes only when storage.method_230 accepts the name. Files are removed as they are visited
    * and each directory after its contents. An IO error is logged and ends the walk, leaving the
    * rest on disk.
    */
   private static void deleteWorld(String worldName) {
      class_32 storage = CLIENT.method_1586();
      if (storage.method_230(worldName)) {
         try {
            Path dir = storage.method_19636().resolve(worldName);
            if (Files.exists(dir)) {
               Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
                  public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                     Files.delete(file);
                     return FileVisitResult.CONTINUE;
                  }

                  public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                     Files.delete(dir);
                     return FileVisitResult.CONTINUE;
                  }
               });
            }
         } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.error("Failed to delete world {}", worldName, e);
         }
      }
   }

   private static String randomWorldSuffix() {
      String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
      StringBuilder sb = new StringBuilder(9);

      // Each of the nine characters comes from the 62 letters and digits. Math.random times 62,
      // truncated, gives an index from 0 to 61, which always fits WORLD_NAME_REGEX's suffix.
      for (int i = 0; i < 9; i++) {
         sb.append(chars.charAt((int)(Math.random() * chars.length())));
      }

      return sb.toString();
   }

   /**
    * Receives mutable copies of the default enabled and disabled pack lists to edit before the
    * settings object is built.
    */
   public interface DataPacksModifier {
      void modify(List<String> enabled, List<String> disabled);
   }

   /**
    * joinWorld calls this with the timer from TimerBridge and the joined server's info, just
    * before that timer is started.
    */
   public interface TimerInitializer {
      void init(Object timer, WorldServerInfo serverInfo);
   }

   static {
      CURRENT_WORLD_STACK = Lists.newArrayList();
      DEFAULT_DATAPACKS = new class_5359(ImmutableList.of("vanilla"), ImmutableList.of());
      // Gives getInstance a creator with zero seeds before any start. Prewarming uses it, and the
      // first start shuts it down like any previous instance.
      LAST_INSTANCE = new WorldCreatorBuilder(0L, 0L).build();
   }
}
