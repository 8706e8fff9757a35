package com.example.mcsrranked.sim.model;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The match being played or prepared. It is read by the render thread and written by the simulator's
 * scheduler and worker threads, so its collections are concurrent and its flags volatile.
 */
public class OnlineMatch {
    private final MatchType type;
    private final String code;
    private final List<OnlinePlayer> players = new CopyOnWriteArrayList<>();
    private final OnlinePlayer host;
    private final Set<UUID> readyPlayers = ConcurrentHashMap.newKeySet();
    private final String description;
    private final int maxPlayers;
    private final PlayerPermission permission;
    private final MatchOption option;
    private final MatchQueue queue;
    private final Set<UUID> coHosts = ConcurrentHashMap.newKeySet();
    private final List<OnlinePlayer> pendingPlayers = new CopyOnWriteArrayList<>();
    private final Map<MatchStatus, Long> eachTime = new ConcurrentHashMap<>();
    private final Map<UUID, PlayLog> playLogs = new ConcurrentHashMap<>();
    private volatile MatchStatus status = MatchStatus.IDLE;
    private volatile boolean readyToStart;
    private volatile boolean joinRequest;
    private volatile boolean updated;
    private volatile boolean timerStarted;
    private volatile long startTimeMs;
    private volatile boolean paused;
    private volatile boolean blockBehaviors;
    private volatile OverworldSeedType currentSeedType = OverworldSeedType.UNKNOWN;
    private volatile BastionSeedType currentBastionType = BastionSeedType.UNKNOWN;
    private volatile String rankedSeedId;
    private volatile int rankedSourceMatchId;
    private volatile List<SimMatchTimeline> rankedTimelines = Collections.emptyList();
    private volatile Map<UUID, Integer> rankedPlayerElos = Collections.emptyMap();
    private volatile OnlineMatchResult result;
    private volatile boolean localCompleted;
    private volatile boolean localForfeited;
    private volatile boolean voteStarted;
    private volatile boolean voteWaitingOpponent;
    private volatile int voteType = -1;
    private volatile long lastVoteTime;
    private volatile int voteTryCount;
    private volatile Long drawVoteTimer;
    private volatile Long forfeitTimer;
    private volatile boolean outerEndSpawnApplied;

    /**
     * @param code room code, "" for queue matches
     * @param readyPlayers UUIDs of the players already ready
     * @param queue the queue the match was found from, null for private rooms
     */
    public OnlineMatch(MatchType type, String code, List<OnlinePlayer> players, OnlinePlayer host, Set<UUID> readyPlayers,
                       String description, int maxPlayers, PlayerPermission permission, MatchOption option, MatchQueue queue) {
        this.type = type;
        this.code = code;
        this.players.addAll(players);
        this.host = host;
        this.readyPlayers.addAll(readyPlayers);
        this.description = description;
        this.maxPlayers = maxPlayers;
        this.permission = permission;
        this.option = option;
        this.queue = queue;
    }

    public MatchType getType() {
        return this.type;
    }

    public String getCode() {
        return this.code;
    }

    public MatchOption getOption() {
        return this.option;
    }

    public MatchQueue getQueue() {
        return this.queue;
    }

    // ---- players ----

    public List<OnlinePlayer> getPlayers() {
        return this.players;
    }

    public List<OnlinePlayer> getPlayersExcludeSpectator() {
        return this.players.stream().filter(p -> !p.isSpectator()).collect(Collectors.toList());
    }

    /** The live list of join requests waiting for the host. */
    public List<OnlinePlayer> getPendingPlayers() {
        return this.pendingPlayers;
    }

    /** Adds the player unless one with the same UUID is already in the match. */
    public synchronized void addPlayer(OnlinePlayer player) {
        if (this.players.stream().noneMatch(p -> p.getUUID().equals(player.getUUID()))) {
            this.players.add(player);
        }
    }

    public synchronized void removePlayer(OnlinePlayer player) {
        this.players.removeIf(p -> p.getUUID().equals(player.getUUID()));
        this.readyPlayers.remove(player.getUUID());
        this.coHosts.remove(player.getUUID());
    }

    /** @return the host while they are in the match, else null */
    public OnlinePlayer getHostPlayer() {
        if (this.host == null) {
            return null;
        }
        return this.players.stream().filter(p -> p.getUUID().equals(this.host.getUUID())).findFirst().orElse(null);
    }

    public boolean isCoHost(OnlinePlayer player) {
        return this.coHosts.contains(player.getUUID());
    }

    public void addCoHost(OnlinePlayer player) {
        this.coHosts.add(player.getUUID());
    }

    public void removeCoHost(OnlinePlayer player) {
        this.coHosts.remove(player.getUUID());
    }

    public void setPlayerReady(OnlinePlayer player, boolean ready) {
        if (ready) {
            this.readyPlayers.add(player.getUUID());
        } else {
            this.readyPlayers.remove(player.getUUID());
        }
    }

    public boolean isPlayerReady(OnlinePlayer player) {
        return this.readyPlayers.contains(player.getUUID());
    }

    public void clearPlayerReady() {
        this.readyPlayers.clear();
    }

    /** Forgets players who left; the match is ready to start when every non-spectator is ready. */
    public synchronized void updateReadyState() {
        this.readyPlayers.removeIf(uuid -> this.players.stream().noneMatch(p -> p.getUUID().equals(uuid)));
        List<OnlinePlayer> playing = this.getPlayersExcludeSpectator();
        this.readyToStart = !playing.isEmpty() && playing.stream().allMatch(p -> this.readyPlayers.contains(p.getUUID()));
    }

    public void setReadyToStart(boolean readyToStart) {
        this.readyToStart = readyToStart;
    }

    public void setJoinRequest(boolean joinRequest) {
        this.joinRequest = joinRequest;
    }

    /** Marks that the room changed (members promoted or demoted) and should be redrawn. */
    public void markAsUpdate(boolean updated) {
        this.updated = updated;
    }

    /** @return true while the match is played: then only spectators may chat */
    public boolean isChatDisabled() {
        return this.status.isPlaying();
    }

    // ---- status and timing ----

    public MatchStatus getStatus() {
        return this.status;
    }

    public void setStatus(MatchStatus status) {
        this.status = status;
    }

    /** @return the epoch ms at which the match enters that status, or null when not scheduled */
    public Long getEachTime(MatchStatus status) {
        return this.eachTime.get(status);
    }

    public void setEachTime(MatchStatus status, long time) {
        this.eachTime.put(status, time);
    }

    public void clearEachTime(MatchStatus status) {
        this.eachTime.remove(status);
    }

    public boolean isTimerStarted() {
        return this.timerStarted;
    }

    /** Starting the timer also records the run's start time. */
    public void setTimerStarted(boolean timerStarted) {
        this.timerStarted = timerStarted;
        this.startTimeMs = timerStarted ? System.currentTimeMillis() : 0L;
    }

    /** @return epoch ms of the run start, 0 before it */
    public long getStartTimeMs() {
        return this.startTimeMs;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Set once the match is decided: players can no longer act on it. */
    public void setBlockBehaviors(boolean blockBehaviors) {
        this.blockBehaviors = blockBehaviors;
    }

    // ---- seeds ----

    public OverworldSeedType getCurrentSeedType() {
        return this.currentSeedType;
    }

    public void setCurrentSeedType(OverworldSeedType currentSeedType) {
        this.currentSeedType = currentSeedType;
    }

    public BastionSeedType getCurrentBastionType() {
        return this.currentBastionType;
    }

    public void setCurrentBastionType(BastionSeedType currentBastionType) {
        this.currentBastionType = currentBastionType;
    }

    /** Records the API match the seeds were replayed from, with its players' timelines and Elo. */
    public void setRankedSeedContext(String seedId, int sourceMatchId, OverworldSeedType seedType, BastionSeedType bastionType,
                                     List<SimMatchTimeline> timelines, Map<UUID, Integer> playerElos) {
        this.rankedSeedId = seedId;
        this.rankedSourceMatchId = sourceMatchId;
        this.currentSeedType = seedType;
        this.currentBastionType = bastionType;
        this.rankedTimelines = timelines;
        this.rankedPlayerElos = playerElos;
    }

    /** @return the timelines of the API match the seeds came from (empty when none) */
    public List<SimMatchTimeline> getRankedTimelines() {
        return this.rankedTimelines;
    }

    // ---- result ----

    /** @return null until the match ends */
    public OnlineMatchResult getResult() {
        return this.result;
    }

    public void setResult(OnlineMatchResult result) {
        this.result = result;
    }

    public boolean isLocalCompleted() {
        return this.localCompleted;
    }

    public boolean hasLocalCompleted() {
        return this.localCompleted;
    }

    public void setLocalCompleted(boolean localCompleted) {
        this.localCompleted = localCompleted;
    }

    public boolean hasLocalForfeited() {
        return this.localForfeited;
    }

    public void setLocalForfeited(boolean localForfeited) {
        this.localForfeited = localForfeited;
    }

    /** @return true once the local player or anyone else in the match has forfeited */
    public boolean hasAnyForfeit() {
        return this.localForfeited || this.players.stream().anyMatch(p -> p.getStatus() == PlayerStatus.FORFEIT);
    }

    // ---- votes (type 0 = seed change, 1 = draw, -1 = none) ----

    public boolean isVoteStarted() {
        return this.voteStarted;
    }

    public void setVoteStarted(boolean voteStarted) {
        this.voteStarted = voteStarted;
    }

    public boolean isVoteWaitingOpponent() {
        return this.voteWaitingOpponent;
    }

    public void setVoteWaitingOpponent(boolean voteWaitingOpponent) {
        this.voteWaitingOpponent = voteWaitingOpponent;
    }

    public int getVoteType() {
        return this.voteType;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }

    public void setLastVoteTime(long lastVoteTime) {
        this.lastVoteTime = lastVoteTime;
    }

    public synchronized void addVoteTryCount() {
        this.voteTryCount++;
    }

    /** Stores when the running vote expires (now + seconds, epoch ms). */
    public void setDrawVoteTimer(int seconds) {
        this.drawVoteTimer = System.currentTimeMillis() + seconds * 1000L;
    }

    /** Stores when forfeiting unlocks (now + seconds, epoch ms). */
    public void setForfeitTimer(int seconds) {
        this.forfeitTimer = System.currentTimeMillis() + seconds * 1000L;
    }

    /** @return the epoch ms at which forfeiting unlocks, or null */
    public Long getForfeitTimer() {
        return this.forfeitTimer;
    }

    // ---- splits and world generation ----

    public void updateSplit(UUID uuid, MatchSplit split, long time) {
        this.playLogs.computeIfAbsent(uuid, u -> new PlayLog()).putSplit(split, time);
    }

    /** @param progress world generation percent, 100 = done */
    public void updateWorldGenProgress(UUID uuid, int progress) {
        this.playLogs.computeIfAbsent(uuid, u -> new PlayLog()).setWorldGenProgress(progress);
    }

    /** @return the player's log, or null before anything was recorded for them */
    public PlayLog getPlayLog(UUID uuid) {
        return this.playLogs.get(uuid);
    }

    /** @return the non-spectators whose world is not generated yet, with their logs */
    public List<Map.Entry<OnlinePlayer, PlayLog>> getWorldGeneratingPlayers() {
        List<Map.Entry<OnlinePlayer, PlayLog>> out = new ArrayList<>();
        for (OnlinePlayer player : this.getPlayersExcludeSpectator()) {
            PlayLog log = this.playLogs.computeIfAbsent(player.getUUID(), u -> new PlayLog());
            if (log.getWorldGenProgress() < 100) {
                out.add(new AbstractMap.SimpleImmutableEntry<>(player, log));
            }
        }
        return out;
    }

    public boolean isOuterEndSpawnApplied() {
        return this.outerEndSpawnApplied;
    }

    public void setOuterEndSpawnApplied(boolean outerEndSpawnApplied) {
        this.outerEndSpawnApplied = outerEndSpawnApplied;
    }
}
