/*
 * Holds one weekly race attempt and turns its finish into a result, local records and on-screen
 * feedback. Race flags come from the race info in the constructor and in setRaceInfo, and
 * getGameRuleConsumer turns them into game rule values. setRunning and setPracticing start play,
 * while onComplete, onWorldLeft and forfeit end it. onComplete works at most once per instance
 * because the completed flag is never cleared; it picks a final time, starts a WeeklyRaceResult
 * upload, saves the time locally and schedules the result screen, titles and end sound.
 */
package com.example.mcsrranked.sim.model.race;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.client.RankedClientSounds;
import com.example.mcsrranked.sim.config.RankedGameRules;
import com.example.mcsrranked.sim.gui.screen.RaceInfoScreen;
import com.example.mcsrranked.sim.gui.screen.race.RaceResultScreen;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.local.LocalDataMerger;
import com.example.mcsrranked.sim.local.LocalSimulationData;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.local.WeeklyRaceCache;
import com.example.mcsrranked.sim.local.WeeklyRaceLeaderboardStore;
import com.example.mcsrranked.sim.model.RunTimer;
import com.example.mcsrranked.sim.world.TimerBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1928;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;

public final class WeeklyRace {
   private final int weekId;
   private volatile boolean active;
   private volatile boolean running;
   private volatile boolean practicing;
   private volatile long startMs;
   private volatile int completedTimeMs;
   private volatile MockWeeklyRaceData.RaceInfo raceInfo;
   private volatile MockWeeklyRaceData.Record selectedGhost;
   /**
    * Set only by onComplete and never reset, so onWorldLeft can tell a finished race from an
    * abandoned one.
    */
   private final AtomicBoolean completed = new AtomicBoolean(false);
   /**
    * Every setRunning call clears this list, and phase 2 of WeeklyRaceResult.submit serializes it,
    * so it must still hold the run's entries at that point.
    */
   private final List<RaceTimeline> currentTimelines = new ArrayList<>();
   private RunTimer runTimer;
   private RaceFlag flags;
   private WeeklyRaceResult result;

   public WeeklyRace(int weekId, boolean practice, MockWeeklyRaceData.RaceInfo raceInfo) {
      this.runTimer = new RunTimer();
      this.flags = RaceFlag.getDefault();
      this.weekId = weekId;
      this.raceInfo = raceInfo;
      this.startMs = System.currentTimeMillis();
      this.active = true;
      if (raceInfo != null && raceInfo.seeds != null && raceInfo.seeds.flags != null) {
         this.flags = raceInfo.seeds.flags;
      }

   }

   public WeeklyRace(int weekId, MockWeeklyRaceData.RaceInfo raceInfo) {
      this(weekId, false, raceInfo);
   }

   public int getWeekId() {
      return this.weekId;
   }

   public boolean isPractice() {
      return this.practicing;
   }

   public boolean isActive() {
      return this.active;
   }

   public boolean isRunning() {
      return this.running;
   }

   public boolean isPracticing() {
      return this.practicing;
   }

   public boolean isPlaying() {
      return this.running || this.practicing;
   }

   public int getCompletedTimeMs() {
      return this.completedTimeMs;
   }

   public MockWeeklyRaceData.RaceInfo getRaceInfo() {
      return this.raceInfo;
   }

   public MockWeeklyRaceData.Record getUser() {
      return this.raceInfo != null ? this.raceInfo.user : null;
   }

   public void setRaceInfo(MockWeeklyRaceData.RaceInfo raceInfo) {
      this.raceInfo = raceInfo;
      // Null race info, or info without seed flags, keeps the current flags instead of restoring
      // the defaults.
      if (raceInfo != null && raceInfo.seeds != null && raceInfo.seeds.flags != null) {
         this.flags = raceInfo.seeds.flags;
      }

   }

   public MockWeeklyRaceData.Record getSelectedGhost() {
      return this.selectedGhost;
   }

   public void setSelectedGhost(MockWeeklyRaceData.Record selectedGhost) {
      this.selectedGhost = selectedGhost;
   }

   public RaceFlag getFlags() {
      return this.flags;
   }

   public RunTimer getRunTimer() {
      return this.runTimer;
   }

   public List<RaceTimeline> getCurrentTimelines() {
      return this.currentTimelines;
   }

   public WeeklyRaceResult getResult() {
      return this.result;
   }

   public void setResult(WeeklyRaceResult result) {
      this.result = result;
   }

   /**
    * Replaces the timer object rather than resetting it, so getRunTimer afterwards returns the new
    * instance.
    */
   public void resetTimer() {
      this.runTimer = new RunTimer();
      this.runTimer.setWorldLoadPauseLimit(3000L, 1);
   }

   public void initReplay(boolean enableTracking) {
   }

   public void resetReplay() {
   }

   /**
    * onComplete assigns running directly instead of calling this, so a finished race keeps its
    * timelines for the upload.
    */
   public void setRunning(boolean running) {
      this.currentTimelines.clear();
      this.running = running;
   }

   public void setPracticing(boolean practicing) {
      this.practicing = practicing;
   }

   /**
    * Flags are read when the consumer runs, not when it is built, so a setRaceInfo call in between
    * changes the applied rules. The week overrides come after the flag values, so week 1 keeps the
    * standardized dragon path on even when its flag is off.
    */
   public Consumer<class_1928> getGameRuleConsumer() {
      return (gameRules) -> {
         gameRules.method_20746(RankedGameRules.CLEAN_SPAWN_BLOCK_ENTITIES).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.CLEAN_SPAWN), null);
         gameRules.method_20746(RankedGameRules.GENERATE_ARTIFICIAL_LAVA_POOLS).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.GENERATE_ARTIFICIAL_LAVA_POOLS), null);
         gameRules.method_20746(RankedGameRules.NO_MONSTER_SPAWN_IN_BASTION).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.NO_MONSTER_SPAWN_IN_BASTION), null);
         gameRules.method_20746(RankedGameRules.STANDARDIZED_DRAGON_PATH).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.STANDARDIZED_DRAGON_PATH), null);
         gameRules.method_20746(RankedGameRules.LOWER_DRAGON_FIRST_NODE).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.LOWER_DRAGON_FIRST_NODE), null);
         gameRules.method_20746(RankedGameRules.MODIFIED_LOOT_TABLES).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.MODIFIED_LOOT_TABLES), null);
         gameRules.method_20746(RankedGameRules.IMMEDIATELY_DRAGON_PERCH).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.IMMEDIATELY_DRAGON_PERCH), null);
         gameRules.method_20746(RankedGameRules.UPDATED_RNG_VERSION).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.UPDATED_RNG_VERSION), null);
         // Early weeks force some rules regardless of the race flags
         if (this.weekId == 1) {
            gameRules.method_20746(RankedGameRules.STANDARDIZED_DRAGON_PATH).method_20758(true, null);
         }

         // No flag drives fortress spawn; it is forced off only for week ids of 3 or less and is
         // otherwise left untouched.
         if (this.weekId <= 3) {
            gameRules.method_20746(RankedGameRules.STANDARDIZED_FORTRESS_SPAWN).method_20758(false, null);
         }

      };
   }

   public void onComplete() {
      // compareAndSet lets exactly one caller through even if two finishes race; a session that is
      // only practicing has running false and never produces a result.
      if (this.isRunning() && this.completed.compareAndSet(false, true)) {
         this.running = false;
         this.practicing = false;
         // Fall back through the available time sources until one gives a positive time
         long finalTime = TimerBridge.getElapsedMs();
         // For example, if the bridge, the race timer and the client timer all report 0 and 450 ms
         // have passed since construction, the time becomes the 1000 ms floor.
         if (finalTime <= 0L) {
            finalTime = this.runTimer.getIGT();
         }

         if (finalTime <= 0L) {
            finalTime = MCSRRankedSimulatorClient.getCurrentTimer().map(RunTimer::getIGT).orElse(0L);
         }

         if (finalTime <= 0L) {
            finalTime = Math.max(1000L, System.currentTimeMillis() - this.startMs);
         }

         // Clamping before the cast turns a huge time into Integer.MAX_VALUE instead of a negative
         // int, while the result and title keep the unclamped long.
         this.completedTimeMs = (int)Math.min(Integer.MAX_VALUE, finalTime);
         WeeklyRaceResult result = new WeeklyRaceResult(this, finalTime);
         this.setResult(result);
         result.submit(0);
         // Read before setRaceInfo replaces the info below, so newBest compares against the
         // earlier record; with no earlier record it is false.
         MockWeeklyRaceData.Record previous = this.getUser();
         boolean newBest = previous != null && previous.timeMs > finalTime;
         LocalSimulationData.setWeeklyRaceTimeMs(this.weekId, this.completedTimeMs);
         WeeklyRaceLeaderboardStore.recordLocalFinish(this.weekId, this.completedTimeMs);
         if (this.raceInfo != null) {
            MockWeeklyRaceData.RaceInfo updated = LocalDataMerger.mergeWeeklyRace(this.raceInfo);
            if (updated != null) {
               this.setRaceInfo(WeeklyRaceLeaderboardStore.applyToRaceInfo(updated));
            }
         }

         this.refreshRaceCacheAsync();
         class_310 client = class_310.method_1551();
         // Without a client the local saves above still happen, but no screen, title, sound or
         // delayed end follows.
         if (client == null) {
            return;
         }

         // finalTime is reassigned above, so the lambda needs this effectively final copy.
         long displayMs = finalTime;
         RaceResultScreen resultScreen = new RaceResultScreen(new RaceInfoScreen(null, this.weekId), this);
         client.execute(() -> {
            client.method_1507(resultScreen);
            showCompletionTitles(client, displayMs, newBest);
         });
         // The end sound plays about 1 s after completion and markEnd runs on the client about 10
         // s after; an interrupt skips what remains and restores the interrupt flag.
         MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            try {
               Thread.sleep(1000L);
               RankedClientSounds.playEndSound();
               Thread.sleep(9000L);
               if (client != null) {
                  client.execute(resultScreen::markEnd);
               }
            } catch (InterruptedException ignored) {
               Thread.currentThread().interrupt();
            }

         });
      }

   }

   private static void showCompletionTitles(class_310 client, long finalTime, boolean newBest) {
      if (client.field_1705 != null) {
         // Picks the new best or completed key, adds the formatted time in parentheses to the
         // subtitle and sends title, subtitle and timing in three calls; nothing shows while the
         // HUD field is null.
         class_2561 title = newBest ? (new class_2588("projectelo.title.new_best")).method_27695(new class_124[]{class_124.field_1065, class_124.field_1067}) : (new class_2588("projectelo.title.completed")).method_27695(new class_124[]{class_124.field_1060, class_124.field_1067});
         class_2561 sub = (new class_2588("projectelo.text.match.final_time")).method_10852((new class_2585(String.format(" (%s)", TimeFormatUtils.timeToStringFormat(finalTime)))).method_27692(class_124.field_1065));
         client.field_1705.method_1763(title, null, 0, 0, 0);
         client.field_1705.method_1763(null, sub, 0, 0, 0);
         client.field_1705.method_1763(null, null, 20, 120, 20);
      }
   }

   public void onWorldLeft() {
      // A completed race keeps its result on leaving; otherwise play just stops with no result.
      if (!this.completed.get() && this.isPlaying()) {
         this.running = false;
         this.practicing = false;
      }

   }

   public void forfeit() {
      // The completed flag is left unset, and a later onComplete does nothing only because running
      // is now false.
      this.running = false;
      this.practicing = false;
   }

   private void refreshRaceCacheAsync() {
      MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
         WeeklyRaceCache.load(this.weekId);
      });
   }
}
