/*
 * Tracks the upload of one finished weekly race through numbered phases exchanged with the local
 * simulator. submit(0) starts the upload, and the static p$race_phase handler advances it. tick
 * resends phase 0 when no update arrives.
 */
package com.example.mcsrranked.sim.model.race;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;

public final class WeeklyRaceResult {
   private final WeeklyRace race;
   private final long finalTime;
   private long submitStartTime;
   private int submitStatus;

   static {
      // Registered once, on first use of the class, which is before the first emit; it acts on
      // whichever race is current.
      LocalRankedSimulator.getInstance().on("p$race_phase", (payload) -> {
         if (payload.hasNext()) {
            MCSRRankedSimulatorClient.getCurrentRace().filter((race) -> race.getResult() != null).ifPresent((race) -> {
               race.getResult().submit(payload.getNextInteger());
            });
         }
      });
   }

   public WeeklyRaceResult(WeeklyRace race, long finalTime) {
      this.submitStartTime = System.currentTimeMillis();
      this.submitStatus = -1;
      this.race = race;
      this.finalTime = finalTime;
   }

   public long getFinalTime() {
      return this.finalTime;
   }

   public int getSubmitStatus() {
      return this.submitStatus;
   }

   public boolean isDone() {
      return this.submitStatus >= 4;
   }

   public String getStatusKey() {
      // The initial -1 and 0 both fall to the submitting key; isDone treats 4 and above as final.
      switch (this.submitStatus) {
         case 1:
         case 2:
         case 3:
            return "projectelo.weeklyrace.uploading";
         case 4:
            return "projectelo.weeklyrace.submitted";
         case 5:
            return "projectelo.weeklyrace.submitted_without_replay";
         case 6:
            return "projectelo.weeklyrace.invalid";
         default:
            return "projectelo.weeklyrace.submitting";
      }
   }

   public void tick() {
      // Retry the initial submission if no phase update arrived in time
      if (this.submitStatus == 0 && System.currentTimeMillis() - this.submitStartTime > 15000L) {
         this.submit(0);
      }

   }

   public void submit(int phase) {
      if (phase == 0) {
         this.submitStartTime = System.currentTimeMillis();
         this.submitStatus = 0;
         LocalRankedSimulator.getInstance().emit("p$race_end", this.race.getWeekId(), this.finalTime, phase);
      } else {
         if (phase == 1) {
            LocalRankedSimulator.getInstance().emit("p$race_end", this.race.getWeekId(), this.finalTime, phase);
         }

         if (phase == 2) {
            StringBuilder lines = new StringBuilder();
            for (RaceTimeline timeline : this.race.getCurrentTimelines()) {
               lines.append(timeline).append('\n');
            }

            // Cuts the trailing newline; an empty timeline list sends an empty string.
            String serializedTimelines = lines.length() > 0 ? lines.substring(0, lines.length() - 1) : "";
            LocalRankedSimulator.getInstance().emit("p$race_end", this.race.getWeekId(), this.finalTime, phase, serializedTimelines);
         }

         if (phase == 3) {
            LocalRankedSimulator.getInstance().emit("p$race_end", this.race.getWeekId(), this.finalTime, phase);
         }

         // Phases other than 0 to 3 send nothing and only record the status.
         this.submitStatus = phase;
      }

   }
}
