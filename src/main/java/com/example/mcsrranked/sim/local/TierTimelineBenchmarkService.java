/*
 * Builds simulated ranked-match timelines, which are lists of per-player timed split nodes, from
 * Elo ratings. Elo maps to a baseline finish time along a piecewise-linear curve, which is then
 * sampled with an Elo-dependent spread and clamped to per-Elo bounds. The public builders adjust
 * the two sampled finishes so the chosen winner finishes first or the draw stays within a small
 * gap. They then expand each finish into node times and sort the merged rows by time.
 * generateFromMatchResult instead anchors on a recorded result time and removes later nodes from
 * the loser. Shared state is static and is filled once during class initialisation.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.MatchTimelineNodes;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class TierTimelineBenchmarkService {
    /**
     * Default finish bounds for players below the elite threshold: 7 minutes (420,000 ms) and 45
     * minutes (2,700,000 ms).
     */
    private static final long MIN_FINISH_MS = 7L * 60_000L;
    private static final long MAX_FINISH_MS = 45L * 60_000L;
    private static final long ELITE_FINISH_MS = 35_000L;
    /**
     * Range of the gap that separates a forced winner from the loser, sampled inclusively.
     */
    private static final long WINNER_MARGIN_MIN_MS = 4_000L;
    private static final long WINNER_MARGIN_MAX_MS = 30_000L;
    /**
     * A drawn pair of finishes is kept within this many milliseconds of each other.
     */
    private static final long DRAW_MARGIN_MS = 2_500L;
    /**
     * Smallest spacing between consecutive non-start nodes in a ratio timeline, so node times
     * strictly increase.
     */
    private static final long NODE_GAP_MIN_MS = 250L;
    /**
     * At or above this Elo, sampling, the baseline curve, the bounds and the fixed node schedule
     * all switch to the elite path.
     */
    private static final int ELITE_ELO_THRESHOLD = 3000;

    /**
     * Precomputed baseline finish per tier, filled by the static initialiser from each tier's
     * midpoint Elo.
     */
    private static final Map<PlayerTier, Long> FINISH_BENCHMARKS = new EnumMap<>(PlayerTier.class);
    /**
     * Fraction of the finish time at which each node nominally falls, indexed by a node's position
     * in EDITABLE_ORDER. The first entry is the start, and the last entry is the finish itself.
     */
    private static final double[] NODE_RATIOS = new double[]{
        0.0D,
        0.19D,
        0.31D,
        0.40D,
        0.56D,
        0.67D,
        0.74D,
        0.85D,
        0.99D,
        1.0D
    };
    /**
     * Per-node symmetric jitter as a fraction of the finish time, applied to the matching
     * NODE_RATIOS entry. Both arrays must be at least as long as any index appendRatioTimeline
     * uses.
     */
    private static final double[] NODE_JITTER = new double[]{
        0.0D,
        0.03D,
        0.03D,
        0.03D,
        0.04D,
        0.04D,
        0.035D,
        0.03D,
        0.025D,
        0.015D
    };
    /**
     * Fixed node times for elite timelines. Nodes past the ninth entry fall back to
     * ELITE_FINISH_MS.
     */
    private static final long[] ELITE_NODE_TIMES_MS = new long[]{
        0L, 5000L, 10000L, 15000L, 20000L, 25000L, 30000L, 31000L, 35000L
    };

    static {
        // UNRATED is mapped through Elo 0, giving 26 minutes (1,560,000 ms). Every other tier uses
        // its midpoint Elo.
        for (PlayerTier tier : PlayerTier.values()) {
            if (tier == PlayerTier.UNRATED) {
                FINISH_BENCHMARKS.put(tier, baselineFinishMs(0));
                continue;
            }
            FINISH_BENCHMARKS.put(tier, baselineFinishMs(tierMidpointElo(tier)));
        }
    }

    private TierTimelineBenchmarkService() {
    }

    /**
     * Samples both finishes independently and then forces the requested outcome. winnerChoice must
     * not be null, because switching on a null enum throws NullPointerException.
     */
    public static List<SimMatchTimeline> randomizeByTier(
        UUID localUuid,
        int localElo,
        UUID opponentUuid,
        int opponentElo,
        MatchEditDraft.WinnerChoice winnerChoice,
        Random random
    ) {
        List<SimMatchTimeline> out = new ArrayList<>();
        // With either player missing, the method returns an empty list and consumes no randomness.
        if (localUuid == null || opponentUuid == null) {
            return out;
        }
        Random rng = random == null ? new Random() : random;
        long localFinish = sampleFinishByElo(localElo, rng);
        long opponentFinish = sampleFinishByElo(opponentElo, rng);

        switch (winnerChoice) {
            case LOCAL:
                // This runs only when the sampled order contradicts the chosen winner. Example:
                // local 900,000 and opponent 800,000 with a margin of 10,000 give local 790,000
                // and opponent 800,000. The floor at minFinishMs can leave the gap smaller than
                // the margin, so the second max pushes the opponent back out.
                if (localFinish >= opponentFinish) {
                    long margin = randomBetween(rng, WINNER_MARGIN_MIN_MS, WINNER_MARGIN_MAX_MS);
                    localFinish = Math.max(minFinishMs(localElo), opponentFinish - margin);
                    opponentFinish = Math.max(opponentFinish, localFinish + margin);
                }
                break;
            case OPPONENT:
                if (opponentFinish >= localFinish) {
                    long margin = randomBetween(rng, WINNER_MARGIN_MIN_MS, WINNER_MARGIN_MAX_MS);
                    opponentFinish = Math.max(minFinishMs(opponentElo), localFinish - margin);
                    localFinish = Math.max(localFinish, opponentFinish + margin);
                }
                break;
            case DRAW:
            default:
                // The draw anchors on the faster sample, jitters the opponent by up to ±2,500 ms,
                // and then lifts the local finish so the opponent is never more than
                // DRAW_MARGIN_MS ahead.
                long base = Math.min(localFinish, opponentFinish);
                localFinish = base;
                opponentFinish = base + randomBetween(rng, -DRAW_MARGIN_MS, DRAW_MARGIN_MS);
                opponentFinish = clamp(opponentFinish, minFinishMs(opponentElo), maxFinishMs(opponentElo));
                localFinish = Math.max(localFinish, opponentFinish - DRAW_MARGIN_MS);
                break;
        }

        appendPlayerTimeline(out, localUuid, localFinish, localElo, rng);
        appendPlayerTimeline(out, opponentUuid, opponentFinish, opponentElo, rng);
        // Both players' rows are merged, so sorting interleaves them into one chronological
        // timeline.
        out.sort(Comparator.comparingLong(SimMatchTimeline::getTime));
        return out;
    }

    /**
     * Uses a positive resultTimeMs as the winner's finish, clamped to the winner's bounds. A
     * resultTimeMs of zero or less falls back to sampling.
     */
    public static List<SimMatchTimeline> generateFromMatchResult(
        UUID localUuid,
        int localElo,
        UUID opponentUuid,
        int opponentElo,
        MatchEditDraft.WinnerChoice winnerChoice,
        long resultTimeMs,
        boolean forfeited,
        Random random
    ) {
        List<SimMatchTimeline> out = new ArrayList<>();
        if (localUuid == null || opponentUuid == null) {
            return out;
        }
        Random rng = random == null ? new Random() : random;
        // For DRAW and LOCAL the bounds come from the local Elo. Only OPPONENT uses the opponent's
        // Elo.
        int boundElo = winnerChoice == MatchEditDraft.WinnerChoice.OPPONENT ? opponentElo : localElo;
        long baseFinish = resultTimeMs > 0L
            ? clamp(resultTimeMs, minFinishMs(boundElo), maxFinishMs(boundElo))
            : sampleFinishByElo(localElo, rng);

        // Each drawn player gets an independent ±2,500 ms jitter around the same base, clamped to
        // their own bounds. The two finishes can therefore differ by up to 5,000 ms, and no nodes
        // are trimmed.
        if (winnerChoice == MatchEditDraft.WinnerChoice.DRAW) {
            long drawA = baseFinish + randomBetween(rng, -DRAW_MARGIN_MS, DRAW_MARGIN_MS);
            long drawB = baseFinish + randomBetween(rng, -DRAW_MARGIN_MS, DRAW_MARGIN_MS);
            appendPlayerTimeline(out, localUuid, clamp(drawA, minFinishMs(localElo), maxFinishMs(localElo)), localElo, rng);
            appendPlayerTimeline(out, opponentUuid, clamp(drawB, minFinishMs(opponentElo), maxFinishMs(opponentElo)), opponentElo, rng);
            out.sort(Comparator.comparingLong(SimMatchTimeline::getTime));
            return out;
        }

        UUID winnerUuid;
        UUID loserUuid;
        int winnerElo;
        if (winnerChoice == MatchEditDraft.WinnerChoice.OPPONENT) {
            winnerUuid = opponentUuid;
            loserUuid = localUuid;
            winnerElo = opponentElo;
        } else {
            winnerUuid = localUuid;
            loserUuid = opponentUuid;
            winnerElo = localElo;
        }

        long winnerFinish = baseFinish;
        // Without a result time, the winner's finish is re-sampled from the winner's own Elo,
        // replacing the local-Elo sample used for baseFinish.
        if (winnerChoice == MatchEditDraft.WinnerChoice.LOCAL && resultTimeMs <= 0L) {
            winnerFinish = sampleFinishByElo(winnerElo, rng);
        } else if (winnerChoice == MatchEditDraft.WinnerChoice.OPPONENT && resultTimeMs <= 0L) {
            winnerFinish = sampleFinishByElo(winnerElo, rng);
        }

        // The loser's finish is unclamped and lands 4 to 30 seconds after the winner's.
        long loserFinish = winnerFinish + randomBetween(rng, WINNER_MARGIN_MIN_MS, WINNER_MARGIN_MAX_MS);
        int loserElo = winnerChoice == MatchEditDraft.WinnerChoice.OPPONENT ? localElo : opponentElo;

        appendPlayerTimeline(out, winnerUuid, winnerFinish, winnerElo, rng);
        appendPlayerTimeline(out, loserUuid, loserFinish, loserElo, rng);
        // Trimming runs before the sort, so it only removes rows and never reorders them.
        trimLoserTimeline(out, loserUuid, forfeited, rng);
        out.sort(Comparator.comparingLong(SimMatchTimeline::getTime));
        return out;
    }

    /**
     * Removes the loser's later nodes so the loser appears not to finish. The cut point is found
     * by position in RANKED_EDITABLE_ORDER.
     */
    private static void trimLoserTimeline(List<SimMatchTimeline> out, UUID loserUuid, boolean forfeited, Random rng) {
        List<String> order = MatchTimelineNodes.RANKED_EDITABLE_ORDER;
        int maxIndex = -1;
        for (SimMatchTimeline row : out) {
            if (!loserUuid.equals(row.getUuid())) continue;
            // Rows whose type is not in the order get index -1. They never raise maxIndex and
            // survive the removeIf below.
            int idx = order.indexOf(row.getType());
            if (idx > maxIndex) {
                maxIndex = idx;
            }
        }
        if (maxIndex < 0) {
            return;
        }
        int maxKeepIndex;
        // A forfeit keeps nodes up to a random index from 1 to 3, capped at the loser's furthest
        // node.
        if (forfeited) {
            maxKeepIndex = Math.min(maxIndex, 1 + rng.nextInt(3));
        } else {
            // Otherwise 2 to 4 trailing nodes are dropped. Example: a maxIndex of 9 and a drop of
            // 3 keep indices 0 through 6. The result never goes below index 0, so the start node
            // is kept.
            int drop = 2 + rng.nextInt(3);
            maxKeepIndex = Math.max(0, maxIndex - drop);
        }
        out.removeIf(row -> loserUuid.equals(row.getUuid()) && order.indexOf(row.getType()) > maxKeepIndex);
    }

    private static void appendPlayerTimeline(List<SimMatchTimeline> out, UUID uuid, long finishMs, int elo, Random random) {
        // The elite fixed schedule applies only when the finish also fits the elite ceiling of
        // 40,000 ms. A long finish at elite Elo falls through to the ratio timeline, and the fixed
        // schedule ignores finishMs.
        if (elo >= ELITE_ELO_THRESHOLD && finishMs <= maxFinishMs(elo)) {
            appendEliteFixedTimeline(out, uuid);
            return;
        }
        appendRatioTimeline(out, uuid, finishMs, random, MatchTimelineNodes.RANKED_EDITABLE_ORDER);
    }

    private static void appendEliteFixedTimeline(List<SimMatchTimeline> out, UUID uuid) {
        List<String> order = MatchTimelineNodes.RANKED_EDITABLE_ORDER;
        for (int i = 0; i < order.size(); i++) {
            // Every node in the order gets a row. Indices beyond the table all share the 35-second
            // finish.
            long timeMs = i < ELITE_NODE_TIMES_MS.length ? ELITE_NODE_TIMES_MS[i] : ELITE_FINISH_MS;
            out.add(new SimMatchTimeline(uuid, order.get(i), timeMs));
        }
    }

    /**
     * Spreads nodes across finishMs using NODE_RATIOS with ±NODE_JITTER noise. Times are kept
     * monotonic, the start is pinned at 0, and the complete node is placed no earlier than the
     * finish.
     */
    private static void appendRatioTimeline(List<SimMatchTimeline> out, UUID uuid, long finishMs, Random random, List<String> order) {
        long prev = 0L;
        for (int i = 0; i < order.size(); i++) {
            String type = order.get(i);
            // Types absent from EDITABLE_ORDER fall back to their loop position. That position
            // must still be inside the ratio arrays.
            int ratioIndex = MatchTimelineNodes.EDITABLE_ORDER.indexOf(type);
            if (ratioIndex < 0) {
                ratioIndex = i;
            }
            // Example: a finish of 600,000 ms at ratio 0.19 with jitter 0.03 gives a base of
            // 114,000 and a sampled time between 96,000 and 132,000.
            long base = Math.round(finishMs * NODE_RATIOS[ratioIndex]);
            long jitter = Math.round(finishMs * NODE_JITTER[ratioIndex]);
            long sampled = base + randomBetween(random, -jitter, jitter);
            if ("projectelo.timeline.started".equals(type)) {
                sampled = 0L;
            } else {
                // Each node is lifted to at least 250 ms after the previous one. This can push
                // later nodes past the finish.
                sampled = Math.max(sampled, prev + NODE_GAP_MIN_MS);
            }
            // The complete node is raised to finishMs when it falls short. It is left later when
            // the gap rule pushed it past.
            if ("projectelo.timeline.complete".equals(type) && sampled < finishMs) {
                sampled = finishMs;
            }
            prev = sampled;
            out.add(new SimMatchTimeline(uuid, type, sampled));
        }
    }

    public static long estimateFinishMs(int elo, Random random) {
        return sampleFinishByElo(elo, random == null ? new Random() : random);
    }

    /**
     * A null tier uses the Elo-0 baseline. A tier missing from the cache is computed on demand.
     */
    public static long getTierFinishBenchmark(PlayerTier tier) {
        if (tier == null) {
            return baselineFinishMs(0);
        }
        Long cached = FINISH_BENCHMARKS.get(tier);
        return cached != null ? cached : baselineFinishMs(tierMidpointElo(tier));
    }

    /**
     * Formats the unsampled baseline as minutes and zero-padded seconds, truncating milliseconds.
     * Example: Elo 1000 gives 1,080,000 ms, which formats as "18:00".
     */
    public static String formatFinishMinutes(int elo) {
        long ms = baselineFinishMs(elo);
        long totalSec = ms / 1000L;
        long min = totalSec / 60L;
        long sec = totalSec % 60L;
        return String.format("%d:%02d", min, sec);
    }

    /**
     * Builds a single player's timeline with no opponent and no trimming.
     */
    public static List<SimMatchTimeline> buildPlayerTimeline(UUID playerUuid, int elo, Random random) {
        List<SimMatchTimeline> out = new ArrayList<>();
        if (playerUuid == null) {
            return out;
        }
        Random rng = random == null ? new Random() : random;
        long finish = sampleFinishByElo(elo, rng);
        appendPlayerTimeline(out, playerUuid, finish, elo, rng);
        out.sort(Comparator.comparingLong(SimMatchTimeline::getTime));
        return out;
    }

    private static long sampleFinishByElo(int elo, Random random) {
        if (elo >= ELITE_ELO_THRESHOLD) {
            // The elite finish is 35,000 ms ±1,500, which already lies within the 33,000 to 37,000
            // clamp.
            return clamp(ELITE_FINISH_MS + randomBetween(random, -1500L, 1500L), 33_000L, 37_000L);
        }
        long base = baselineFinishMs(elo);
        // Higher Elo gets a tighter relative spread, from 8% below 1000 Elo to 3% at 2200 and
        // above.
        double varianceRatio = elo >= 2200 ? 0.03D : elo >= 1900 ? 0.04D : elo >= 1400 ? 0.05D : elo >= 1000 ? 0.06D : 0.08D;
        // The spread never falls below 15 seconds. Example: Elo 1000 gives a base of 1,080,000 and
        // a spread of 64,800, for a range of 1,015,200 to 1,144,800.
        long variance = Math.max(15_000L, (long) (base * varianceRatio));
        return clamp(base + randomBetween(random, -variance, variance), minFinishMs(elo), maxFinishMs(elo));
    }

    /**
     * Maps Elo to minutes through linear segments: 0→26, 600→22, 1000→18, 1500→13, 2000→9:50, flat
     * to 2200, then 2600→8:30 and 3000→0:35. Example: Elo 1250 gives 15.5 minutes, or 930,000 ms.
     */
    public static long baselineFinishMs(int elo) {
        if (elo >= ELITE_ELO_THRESHOLD) {
            return ELITE_FINISH_MS;
        }
        // Negative Elo is treated as 0, so the curve never extrapolates above 26 minutes.
        int score = Math.max(0, elo);
        final double ANCHOR_ELO_LOW = 600.0D;
        final double ANCHOR_MIN_LOW = 22.0D;
        final double ANCHOR_ELO_MID = 1000.0D;
        final double ANCHOR_MIN_MID = 18.0D;
        final double ANCHOR_ELO_HIGH = 1500.0D;
        final double ANCHOR_MIN_HIGH = 13.0D;
        final double ANCHOR_ELO_NETHERITE = 2000.0D;
        final double ANCHOR_MIN_NETHERITE = 9.0D + (50.0D / 60.0D);
        final double ANCHOR_ELO_ELITE_LOW = 2200.0D;
        final double ANCHOR_ELO_ELITE_MID = 2600.0D;
        final double ANCHOR_MIN_ELITE_MID = 8.0D + (30.0D / 60.0D);
        final double ANCHOR_ELO_LEGEND = 3000.0D;
        final double ANCHOR_MIN_LEGEND = 0.0D + (35.0D / 60.0D);

        double minutes;
        if (score <= ANCHOR_ELO_LOW) {
            minutes = lerp(score, 0.0D, ANCHOR_ELO_LOW, 26.0D, ANCHOR_MIN_LOW);
        } else if (score <= ANCHOR_ELO_MID) {
            minutes = lerp(score, ANCHOR_ELO_LOW, ANCHOR_ELO_MID, ANCHOR_MIN_LOW, ANCHOR_MIN_MID);
        } else if (score <= ANCHOR_ELO_HIGH) {
            minutes = lerp(score, ANCHOR_ELO_MID, ANCHOR_ELO_HIGH, ANCHOR_MIN_MID, ANCHOR_MIN_HIGH);
        } else if (score <= ANCHOR_ELO_NETHERITE) {
            minutes = lerp(score, ANCHOR_ELO_HIGH, ANCHOR_ELO_NETHERITE, ANCHOR_MIN_HIGH, ANCHOR_MIN_NETHERITE);
        } else if (score <= ANCHOR_ELO_ELITE_LOW) {
            minutes = ANCHOR_MIN_NETHERITE;
        } else if (score <= ANCHOR_ELO_ELITE_MID) {
            minutes = lerp(score, ANCHOR_ELO_ELITE_LOW, ANCHOR_ELO_ELITE_MID, ANCHOR_MIN_NETHERITE, ANCHOR_MIN_ELITE_MID);
        } else if (score <= ANCHOR_ELO_LEGEND) {
            minutes = lerp(score, ANCHOR_ELO_ELITE_MID, ANCHOR_ELO_LEGEND, ANCHOR_MIN_ELITE_MID, ANCHOR_MIN_LEGEND);
        } else {
            minutes = ANCHOR_MIN_LEGEND;
        }
        // Converting to long truncates any fractional millisecond.
        return (long) (minutes * 60_000D);
    }

    /**
     * Elo 2600 to 2999 lowers the floor to 35 seconds, while Elo 2200 to 2599 keeps the 7-minute
     * floor.
     */
    private static long minFinishMs(int elo) {
        if (elo >= ELITE_ELO_THRESHOLD) {
            return 33_000L;
        }
        if (elo >= 2600) {
            return 35_000L;
        }
        if (elo >= 2200) {
            return 7L * 60_000L;
        }
        return MIN_FINISH_MS;
    }

    private static long maxFinishMs(int elo) {
        if (elo >= ELITE_ELO_THRESHOLD) {
            return 40_000L;
        }
        return MAX_FINISH_MS;
    }

    /**
     * Equal endpoints return y0 instead of dividing by zero. x is not clamped, so values outside
     * [x0, x1] extrapolate.
     */
    private static double lerp(double x, double x0, double x1, double y0, double y1) {
        if (x1 == x0) {
            return y0;
        }
        double t = (x - x0) / (x1 - x0);
        return y0 + t * (y1 - y0);
    }

    /**
     * Maps each tier to a representative Elo for the benchmark cache. Unknown tiers and UNRATED
     * map to 0.
     */
    private static int tierMidpointElo(PlayerTier tier) {
        switch (tier) {
            case COAL_1:
                return 200;
            case COAL_2:
                return 450;
            case COAL_3:
                return 550;
            case IRON_1:
                return 650;
            case IRON_2:
                return 750;
            case IRON_3:
                return 850;
            case GOLD_1:
                return 950;
            case GOLD_2:
                return 1050;
            case GOLD_3:
                return 1150;
            case EMERALD_1:
                return 1250;
            case EMERALD_2:
                return 1350;
            case EMERALD_3:
                return 1450;
            case DIAMOND_1:
                return 1575;
            case DIAMOND_2:
                return 1725;
            case DIAMOND_3:
                return 1900;
            case NETHERITE:
                return 2100;
            case NETHERITE_2:
                return 2600;
            case LEGEND:
                return 3100;
            case UNRATED:
            default:
                return 0;
        }
    }

    /**
     * Returns a value in the inclusive range [min, max]. Example: -2,500 to 2,500 gives a bound of
     * 5,001, which yields 0 to 5,000 before the shift. A range where max is at or below min
     * collapses to min.
     */
    private static long randomBetween(Random random, long min, long max) {
        if (max <= min) return min;
        long bound = max - min + 1L;
        long value = (long) Math.floor(random.nextDouble() * bound);
        return min + value;
    }

    /**
     * If min exceeds max, the result is min.
     */
    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
