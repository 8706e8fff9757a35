/*
 * Holds the simulator's client options in one process-wide instance reached through get(), which
 * on its first call passes that instance to RankedGuiLanguage.loadInto before handing it out. The
 * nested enums each turn a constant into a class_2588 built from a translation key, and step to
 * the next constant in declaration order, wrapping at the end, so a single button can cycle
 * through them. Numeric setters clamp into fixed ranges, so stored values stay in bounds whatever
 * the caller passes, while getters return fields unchanged. setGuiLanguageCode is the one setter
 * that also calls RankedGuiLanguage.saveFrom; applyLoadedGuiLanguageCode updates only the field.
 */
package com.example.mcsrranked.sim.config;

import com.example.mcsrranked.sim.model.QueueType;

import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2588;

/**
 * Final with a private constructor, so the INSTANCE field returned by get() is the only object of
 * this class and every caller reads and writes the same option values.
 */
public final class SimulatorOptions {
    public enum BackgroundType {
        VANILLA,
        NORMAL,
        BLUR;

        public class_2588 getText() {
            return new class_2588("projectelo.option.gui_background_type." + this.name().toLowerCase(Locale.ROOT));
        }

        /**
         * Wraps by modulo on the ordinal: BLUR has ordinal 2, (2 + 1) % 3 = 0, so it cycles back
         * to VANILLA. Reordering the constants changes the cycle order, and adding one extends it
         * with no other change.
         */
        public BackgroundType next() {
            BackgroundType[] values = BackgroundType.values();
            return values[(this.ordinal() + 1) % values.length];
        }
    }

    public enum TransitionType {
        DEFAULT,
        MONOCHROME,
        NONE;

        public class_2588 getText() {
            // DEFAULT maps to "default" and NONE maps to "off" rather than "none"; MONOCHROME
            // falls through to its lowercased name, giving
            // "projectelo.option.transition_type.monochrome".
            return new class_2588("projectelo.option.transition_type." + (this == DEFAULT ? "default"
                : this == NONE ? "off" : this.name().toLowerCase(Locale.ROOT)));
        }

        public TransitionType next() {
            TransitionType[] values = TransitionType.values();
            return values[(this.ordinal() + 1) % values.length];
        }
    }

    /**
     * Keys are stored per constant instead of derived from the name, so renaming a constant leaves
     * its translation key unchanged.
     */
    public enum StreamPlatform {
        NONE("projectelo.stream_platform.none"),
        TWITCH("projectelo.stream_platform.twitch"),
        YOUTUBE("projectelo.stream_platform.youtube"),
        BILIBILI("projectelo.stream_platform.bilibili");

        private final String key;

        StreamPlatform(String key) {
            this.key = key;
        }

        public class_2588 getText() {
            return new class_2588(this.key);
        }

        /**
         * Same modulo wrap: YOUTUBE goes to BILIBILI, and BILIBILI (ordinal 3, (3 + 1) % 4 = 0)
         * goes back to NONE.
         */
        public StreamPlatform next() {
            StreamPlatform[] values = StreamPlatform.values();
            return values[(this.ordinal() + 1) % values.length];
        }
    }

    public enum HideProfileType {
        NEVER,
        IN_PLAY,
        ALWAYS;

        public class_2588 getText() {
            // IN_PLAY is matched explicitly and yields "in_play"; NEVER and ALWAYS take their
            // lowercased names, e.g. "projectelo.option.hide_opponent_profile.always".
            String key = this == IN_PLAY ? "in_play" : this.name().toLowerCase(Locale.ROOT);
            return new class_2588("projectelo.option.hide_opponent_profile." + key);
        }

        public HideProfileType next() {
            HideProfileType[] values = HideProfileType.values();
            return values[(this.ordinal() + 1) % values.length];
        }
    }

    public enum BotDifficulty {
        EASY("projectelo.bot_difficulty.easy"),
        NORMAL("projectelo.bot_difficulty.normal"),
        HARD("projectelo.bot_difficulty.hard");

        private final String key;

        /**
         * Each difficulty carries its own fixed key, read back unchanged by getText.
         */
        BotDifficulty(String key) {
            this.key = key;
        }

        public class_2588 getText() {
            return new class_2588(this.key);
        }

        /**
         * HARD has ordinal 2, so (2 + 1) % 3 = 0 wraps the cycle back to EASY.
         */
        public BotDifficulty next() {
            BotDifficulty[] values = BotDifficulty.values();
            return values[(this.ordinal() + 1) % values.length];
        }
    }

    /** 对局内 HUD 进度行筛选 */
    public static final class HudProgressFilter {
        /**
         * Shared static instance with only inPlayOnly set. The toggle methods mutate in place, so
         * holders take copy() of it, as the field initializer and setShowHudProgress do; otherwise
         * toggling one holder would change the default seen by all.
         */
        public static final SimulatorOptions.HudProgressFilter DEFAULT = new HudProgressFilter(false, true, false);

        private boolean hideSelf;
        private boolean inPlayOnly;
        private boolean fastestOnly;

        /**
         * Argument order is hideSelf, inPlayOnly, fastestOnly; copy() and DEFAULT both rely on
         * this order.
         */
        public HudProgressFilter(boolean hideSelf, boolean inPlayOnly, boolean fastestOnly) {
            this.hideSelf = hideSelf;
            this.inPlayOnly = inPlayOnly;
            this.fastestOnly = fastestOnly;
        }

        /**
         * Returns a separate object carrying the same three flags, so toggling the copy leaves
         * this one untouched.
         */
        public SimulatorOptions.HudProgressFilter copy() {
            return new SimulatorOptions.HudProgressFilter(this.hideSelf, this.inPlayOnly, this.fastestOnly);
        }

        public boolean hideSelf() {
            return this.hideSelf;
        }

        public boolean inPlayOnly() {
            return this.inPlayOnly;
        }

        public boolean fastestOnly() {
            return this.fastestOnly;
        }

        /**
         * Flips the flag in place; because getShowHudProgress returns the held object itself,
         * toggling its result changes the stored option with no setter call.
         */
        public void toggleHideSelf() {
            this.hideSelf = !this.hideSelf;
        }

        public void toggleInPlayOnly() {
            this.inPlayOnly = !this.inPlayOnly;
        }

        public void toggleFastestOnly() {
            this.fastestOnly = !this.fastestOnly;
        }
    }

    /**
     * Created eagerly when the class loads, holding the field defaults below until get() first
     * passes it to RankedGuiLanguage.loadInto.
     */
    private static final SimulatorOptions INSTANCE = new SimulatorOptions();

    /** 是否已从磁盘合并过持久化项（仅首次 {@link #get()} 时执行一次） */
    private static boolean diskLoaded;

    /**
     * Enum defaults used until something overwrites them; BLUR is the last BackgroundType, so the
     * first next() call moves to VANILLA.
     */
    private BackgroundType backgroundType = BackgroundType.BLUR;
    private TransitionType transitionType = TransitionType.DEFAULT;
    private BotDifficulty botDifficulty = BotDifficulty.EASY;
    private StreamPlatform streamPlatform = StreamPlatform.NONE;
    private HideProfileType hideOpponentProfile = HideProfileType.NEVER;
    private QueueType matchQueueType = QueueType.MATCHMAKING;

    private boolean enableDiscordRpc = false;
    /** 区块写盘是否同步 */
    private boolean syncChunkWrites = false;
    private boolean hideFlagsFromLeaderboard = false;
    private boolean unlimitedCasualQueue = false;
    private boolean beginnerModeCasual = false;
    private boolean botQueueCasual = false;
    /** 对局内聊天是否可用 */
    private boolean matchLiveChatAvailable = true;
    /** 私房文字聊天是否可用 */
    private boolean privateRoomChatAvailable = true;
    private boolean filterChat = true;
    private boolean hideMyProfile = false;
    private boolean hideEloScore = false;
    private boolean hideOpponentAdvancement = false;
    private boolean seedTypeDisplayCasual = false;
    private boolean disableForfeitButton = false;
    private boolean spectateAtEnds = true;
    private boolean spectateAtSeedChange = false;
    private boolean disableOneshotFix = false;
    private boolean preGenerateAllDim = false;
    private boolean notificationBackgroundChat = true;
    private boolean narratorHotkey = false;
    private boolean toggleInfoGui = true;

    /** 顶部 HUD：是否显示状态图标 */
    private boolean showHudStatusIcon = true;
    /** 顶部 HUD：是否显示选手进度 */
    private boolean showHudPlayerPace = true;
    /** HUD 进度行筛选 */
    private SimulatorOptions.HudProgressFilter showHudProgress = HudProgressFilter.DEFAULT.copy();

    /**
     * Initial world values already sit inside their setter ranges, e.g. worldMaxSave 20 within
     * 5..50 and both priorities 3 within 1..5.
     */
    private int worldResetCooldown = 0;
    private int worldMaxSave = 20;
    private int worldQueueSizeMatch = 1;
    private int worldQueuePriorityMatch = 3;
    private int worldQueueSizeRace = 1;
    private int worldQueuePriorityRace = 3;

    /**
     * Uses a 0..100 scale, unlike the 0..1 volume and opacity floats; setGhostOpacity clamps to
     * that wider range.
     */
    private float ghostOpacity = 50f;
    /** 对局 HUD：数据浮窗位置（0~1） */
    private float infoGuiPositionX = 0.01f;
    private float infoGuiPositionY = 0.01f;
    private float infoGuiScale = 1.0f;
    /** HUD 浮窗不透明度（0~1） */
    private float infoGuiOpacity = 1.0f;
    /** HUD 文字滚动速度（0.2~4.0） */
    private float hudScrollSpeed = 1.0f;
    /**
     * Setters bound these to 0..16 and 0..64 respectively.
     */
    private int ghostInvisibleDistance = 0;
    private int replayGlowDistance = 32;

    /** 音效音量（0~1）：开局 / 终局 / 断开提示 */
    private float startSoundVolume = 1.0f;
    private float endSoundVolume = 1.0f;
    private float disconnectSoundVolume = 1.0f;
    // 其余音效的音量/音调（0~1）
    private float ghastSoundVolume = 1.0f;
    private float ghastSoundPitch = 1.0f;
    private float dragonDeathSoundVolume = 1.0f;
    private float dragonSittingSoundVolume = 1.0f;
    private float angerEndermanVolume = 1.0f;
    private float endPortalFilledVolume = 1.0f;
    private float leavesBreakVolume = 1.0f;

    /**
     * Default string value; setProductAgreement stores whatever it is given, including null, with
     * no check.
     */
    private String productAgreement = "accepted";

    /** 界面语言代码；null 表示未选择 */
    private String guiLanguageCode;

    /**
     * Private so that get() is the only way to reach an instance.
     */
    private SimulatorOptions() {
    }

    /**
     * On the first call passes INSTANCE to loadInto, then sets the flag, so later calls return at
     * once. The flag is set only after loadInto returns; if it throws, the flag stays false and
     * the next get() tries again.
     */
    public static SimulatorOptions get() {
        if (!diskLoaded) {
            RankedGuiLanguage.loadInto(INSTANCE);
            diskLoaded = true;
        }
        return INSTANCE;
    }

    public BackgroundType getBackgroundType() {
        return this.backgroundType;
    }

    /**
     * Enum setters store the value as given, with no null check.
     */
    public void setBackgroundType(BackgroundType backgroundType) {
        this.backgroundType = backgroundType;
    }

    public TransitionType getTransitionType() {
        return this.transitionType;
    }

    public void setTransitionType(TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    public BotDifficulty getBotDifficulty() {
        return this.botDifficulty;
    }

    public void setBotDifficulty(BotDifficulty botDifficulty) {
        this.botDifficulty = botDifficulty;
    }

    public StreamPlatform getStreamPlatform() {
        return this.streamPlatform;
    }

    /**
     * A null stored here would make cycleStreamPlatform and getStreamPlatformText throw
     * NullPointerException, since both call methods on this field.
     */
    public void setStreamPlatform(StreamPlatform streamPlatform) {
        this.streamPlatform = streamPlatform;
    }

    /**
     * Delegates to the enum's getText, so the key comes from the constant's stored key.
     */
    public class_2588 getStreamPlatformText() {
        return this.streamPlatform.getText();
    }

    /**
     * Advances using StreamPlatform.next(), wrapping from BILIBILI back to NONE.
     */
    public void cycleStreamPlatform() {
        this.streamPlatform = this.streamPlatform.next();
    }

    public HideProfileType getHideOpponentProfile() {
        return this.hideOpponentProfile;
    }

    public void setHideOpponentProfile(HideProfileType hideOpponentProfile) {
        this.hideOpponentProfile = hideOpponentProfile;
    }

    public class_2588 getHideOpponentProfileText() {
        return this.hideOpponentProfile.getText();
    }

    /**
     * Cycles NEVER, IN_PLAY, ALWAYS, then back to NEVER.
     */
    public void cycleHideOpponentProfile() {
        this.hideOpponentProfile = this.hideOpponentProfile.next();
    }

    public QueueType getMatchQueueType() {
        return this.matchQueueType;
    }

    public void setMatchQueueType(QueueType matchQueueType) {
        this.matchQueueType = matchQueueType;
    }

    /**
     * Delegates stepping to QueueType.next(); the order is defined by that enum.
     */
    public void cycleMatchQueueType() {
        this.matchQueueType = this.matchQueueType.next();
    }

    public boolean isSyncChunkWrites() {
        return this.syncChunkWrites;
    }

    public void setSyncChunkWrites(boolean syncChunkWrites) {
        this.syncChunkWrites = syncChunkWrites;
    }

    public float getStartSoundVolume() {
        return this.startSoundVolume;
    }

    /**
     * Clamped through clamp01, e.g. 1.5 stores 1.0 and -0.2 stores 0.0.
     */
    public void setStartSoundVolume(float startSoundVolume) {
        this.startSoundVolume = clamp01(startSoundVolume);
    }

    public float getEndSoundVolume() {
        return this.endSoundVolume;
    }

    public void setEndSoundVolume(float endSoundVolume) {
        this.endSoundVolume = clamp01(endSoundVolume);
    }

    public float getDisconnectSoundVolume() {
        return this.disconnectSoundVolume;
    }

    public void setDisconnectSoundVolume(float disconnectSoundVolume) {
        this.disconnectSoundVolume = clamp01(disconnectSoundVolume);
    }

    public float getGhastSoundVolume() {
        return this.ghastSoundVolume;
    }

    public void setGhastSoundVolume(float ghastSoundVolume) {
        this.ghastSoundVolume = clamp01(ghastSoundVolume);
    }

    public float getGhastSoundPitch() {
        return this.ghastSoundPitch;
    }

    /**
     * Pitch is clamped by the same 0..1 helper as the volumes.
     */
    public void setGhastSoundPitch(float ghastSoundPitch) {
        this.ghastSoundPitch = clamp01(ghastSoundPitch);
    }

    public float getDragonDeathSoundVolume() {
        return this.dragonDeathSoundVolume;
    }

    public void setDragonDeathSoundVolume(float dragonDeathSoundVolume) {
        this.dragonDeathSoundVolume = clamp01(dragonDeathSoundVolume);
    }

    public float getDragonSittingSoundVolume() {
        return this.dragonSittingSoundVolume;
    }

    public void setDragonSittingSoundVolume(float dragonSittingSoundVolume) {
        this.dragonSittingSoundVolume = clamp01(dragonSittingSoundVolume);
    }

    public float getAngerEndermanVolume() {
        return this.angerEndermanVolume;
    }

    public void setAngerEndermanVolume(float angerEndermanVolume) {
        this.angerEndermanVolume = clamp01(angerEndermanVolume);
    }

    public float getEndPortalFilledVolume() {
        return this.endPortalFilledVolume;
    }

    public void setEndPortalFilledVolume(float endPortalFilledVolume) {
        this.endPortalFilledVolume = clamp01(endPortalFilledVolume);
    }

    public float getLeavesBreakVolume() {
        return this.leavesBreakVolume;
    }

    public void setLeavesBreakVolume(float leavesBreakVolume) {
        this.leavesBreakVolume = clamp01(leavesBreakVolume);
    }

    /**
     * Applies min then max, so values above 1 become 1 and values below 0 become 0. A NaN input
     * stays NaN, because Math.min and Math.max both return NaN when either argument is NaN.
     */
    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    public boolean isEnableDiscordRpc() {
        return this.enableDiscordRpc;
    }

    public void setEnableDiscordRpc(boolean enableDiscordRpc) {
        this.enableDiscordRpc = enableDiscordRpc;
    }

    public boolean isHideFlagsFromLeaderboard() {
        return this.hideFlagsFromLeaderboard;
    }

    public void setHideFlagsFromLeaderboard(boolean hideFlagsFromLeaderboard) {
        this.hideFlagsFromLeaderboard = hideFlagsFromLeaderboard;
    }

    public boolean isUnlimitedCasualQueue() {
        return this.unlimitedCasualQueue;
    }

    public void setUnlimitedCasualQueue(boolean unlimitedCasualQueue) {
        this.unlimitedCasualQueue = unlimitedCasualQueue;
    }

    public boolean isBeginnerModeCasual() {
        return this.beginnerModeCasual;
    }

    public void setBeginnerModeCasual(boolean beginnerModeCasual) {
        this.beginnerModeCasual = beginnerModeCasual;
    }

    public boolean isBotQueueCasual() {
        return this.botQueueCasual;
    }

    public void setBotQueueCasual(boolean botQueueCasual) {
        this.botQueueCasual = botQueueCasual;
    }

    public boolean isMatchLiveChatAvailable() {
        return this.matchLiveChatAvailable;
    }

    public void setMatchLiveChatAvailable(boolean matchLiveChatAvailable) {
        this.matchLiveChatAvailable = matchLiveChatAvailable;
    }

    public boolean isPrivateRoomChatAvailable() {
        return privateRoomChatAvailable;
    }

    public void setPrivateRoomChatAvailable(boolean privateRoomChatAvailable) {
        this.privateRoomChatAvailable = privateRoomChatAvailable;
    }

    public boolean isFilterChat() {
        return this.filterChat;
    }

    public void setFilterChat(boolean filterChat) {
        this.filterChat = filterChat;
    }

    public boolean isHideMyProfile() {
        return this.hideMyProfile;
    }

    public void setHideMyProfile(boolean hideMyProfile) {
        this.hideMyProfile = hideMyProfile;
    }

    public boolean isHideEloScore() {
        return this.hideEloScore;
    }

    public void setHideEloScore(boolean hideEloScore) {
        this.hideEloScore = hideEloScore;
    }

    public boolean isHideOpponentAdvancement() {
        return this.hideOpponentAdvancement;
    }

    public void setHideOpponentAdvancement(boolean hideOpponentAdvancement) {
        this.hideOpponentAdvancement = hideOpponentAdvancement;
    }

    public boolean isSeedTypeDisplayCasual() {
        return this.seedTypeDisplayCasual;
    }

    public void setSeedTypeDisplayCasual(boolean seedTypeDisplayCasual) {
        this.seedTypeDisplayCasual = seedTypeDisplayCasual;
    }

    public boolean isDisableForfeitButton() {
        return this.disableForfeitButton;
    }

    public void setDisableForfeitButton(boolean disableForfeitButton) {
        this.disableForfeitButton = disableForfeitButton;
    }

    public boolean isSpectateAtEnds() {
        return this.spectateAtEnds;
    }

    public void setSpectateAtEnds(boolean spectateAtEnds) {
        this.spectateAtEnds = spectateAtEnds;
    }

    public boolean isSpectateAtSeedChange() {
        return this.spectateAtSeedChange;
    }

    public void setSpectateAtSeedChange(boolean spectateAtSeedChange) {
        this.spectateAtSeedChange = spectateAtSeedChange;
    }

    public boolean isDisableOneshotFix() {
        return this.disableOneshotFix;
    }

    public void setDisableOneshotFix(boolean disableOneshotFix) {
        this.disableOneshotFix = disableOneshotFix;
    }

    public boolean isPreGenerateAllDim() {
        return this.preGenerateAllDim;
    }

    public void setPreGenerateAllDim(boolean preGenerateAllDim) {
        this.preGenerateAllDim = preGenerateAllDim;
    }

    public boolean isNotificationBackgroundChat() {
        return this.notificationBackgroundChat;
    }

    public void setNotificationBackgroundChat(boolean notificationBackgroundChat) {
        this.notificationBackgroundChat = notificationBackgroundChat;
    }

    public boolean isNarratorHotkey() {
        return this.narratorHotkey;
    }

    public void setNarratorHotkey(boolean narratorHotkey) {
        this.narratorHotkey = narratorHotkey;
    }

    public boolean isToggleInfoGui() {
        return this.toggleInfoGui;
    }

    public void setToggleInfoGui(boolean toggleInfoGui) {
        this.toggleInfoGui = toggleInfoGui;
    }

    public boolean isShowHudStatusIcon() {
        return this.showHudStatusIcon;
    }

    public void setShowHudStatusIcon(boolean showHudStatusIcon) {
        this.showHudStatusIcon = showHudStatusIcon;
    }

    public boolean isShowHudPlayerPace() {
        return this.showHudPlayerPace;
    }

    public void setShowHudPlayerPace(boolean showHudPlayerPace) {
        this.showHudPlayerPace = showHudPlayerPace;
    }

    public int getWorldResetCooldown() {
        return this.worldResetCooldown;
    }

    public void setWorldResetCooldown(int worldResetCooldown) {
        // Clamped to 0..3, e.g. 7 stores 3 and -1 stores 0.
        this.worldResetCooldown = Math.max(0, Math.min(3, worldResetCooldown));
    }

    public int getWorldMaxSave() {
        return this.worldMaxSave;
    }

    public void setWorldMaxSave(int worldMaxSave) {
        // Clamped to 5..50, e.g. 2 stores 5 and 80 stores 50.
        this.worldMaxSave = Math.max(5, Math.min(50, worldMaxSave));
    }

    public int getWorldQueueSizeMatch() {
        return this.worldQueueSizeMatch;
    }

    public void setWorldQueueSizeMatch(int worldQueueSizeMatch) {
        // Match queue size allows 0..3, while setWorldQueueSizeRace allows 0..5.
        this.worldQueueSizeMatch = Math.max(0, Math.min(3, worldQueueSizeMatch));
    }

    public int getWorldQueuePriorityMatch() {
        return this.worldQueuePriorityMatch;
    }

    public void setWorldQueuePriorityMatch(int worldQueuePriorityMatch) {
        // Priority is held in 1..5, e.g. 0 stores 1 and 9 stores 5; the race priority below uses
        // the same bounds.
        this.worldQueuePriorityMatch = Math.max(1, Math.min(5, worldQueuePriorityMatch));
    }

    public int getWorldQueueSizeRace() {
        return this.worldQueueSizeRace;
    }

    public void setWorldQueueSizeRace(int worldQueueSizeRace) {
        this.worldQueueSizeRace = Math.max(0, Math.min(5, worldQueueSizeRace));
    }

    public int getWorldQueuePriorityRace() {
        return this.worldQueuePriorityRace;
    }

    public void setWorldQueuePriorityRace(int worldQueuePriorityRace) {
        this.worldQueuePriorityRace = Math.max(1, Math.min(5, worldQueuePriorityRace));
    }

    public float getGhostOpacity() {
        return this.ghostOpacity;
    }

    public void setGhostOpacity(float ghostOpacity) {
        // Clamped to 0..100, e.g. 150 stores 100.
        this.ghostOpacity = Math.max(0f, Math.min(100f, ghostOpacity));
    }

    public float getInfoGuiPositionX() {
        return infoGuiPositionX;
    }

    public void setInfoGuiPositionX(float infoGuiPositionX) {
        // Position is kept as a 0..1 fraction, e.g. 1.2 stores 1.0; the Y setter below uses the
        // same bounds.
        this.infoGuiPositionX = Math.max(0f, Math.min(1f, infoGuiPositionX));
    }

    public float getInfoGuiPositionY() {
        return infoGuiPositionY;
    }

    public void setInfoGuiPositionY(float infoGuiPositionY) {
        this.infoGuiPositionY = Math.max(0f, Math.min(1f, infoGuiPositionY));
    }

    public float getInfoGuiScale() {
        return infoGuiScale;
    }

    public void setInfoGuiScale(float infoGuiScale) {
        // Scale is clamped to 0.2..3, e.g. 0.1 stores 0.2 and 5 stores 3.
        this.infoGuiScale = Math.max(0.2f, Math.min(3f, infoGuiScale));
    }

    public float getInfoGuiOpacity() {
        return infoGuiOpacity;
    }

    public void setInfoGuiOpacity(float infoGuiOpacity) {
        // Opacity is held in 0..1, matching the field's documented range.
        this.infoGuiOpacity = Math.max(0f, Math.min(1f, infoGuiOpacity));
    }

    public float getHudScrollSpeed() {
        return hudScrollSpeed;
    }

    public void setHudScrollSpeed(float hudScrollSpeed) {
        // Clamped to 0.2..4, e.g. 0.0 stores 0.2 and 10 stores 4.
        this.hudScrollSpeed = Math.max(0.2f, Math.min(4f, hudScrollSpeed));
    }

    public SimulatorOptions.HudProgressFilter getShowHudProgress() {
        // Returns the live held object, not a copy, so its toggle methods change this option
        // directly.
        return showHudProgress;
    }

    public void setShowHudProgress(SimulatorOptions.HudProgressFilter showHudProgress) {
        // A null argument is replaced by a fresh copy of DEFAULT; any other filter is stored by
        // reference, so later toggles on the caller's object change the option too.
        this.showHudProgress = showHudProgress == null ? HudProgressFilter.DEFAULT.copy() : showHudProgress;
    }

    public int getGhostInvisibleDistance() {
        return this.ghostInvisibleDistance;
    }

    public void setGhostInvisibleDistance(int ghostInvisibleDistance) {
        // Clamped to 0..16, e.g. 20 stores 16.
        this.ghostInvisibleDistance = Math.max(0, Math.min(16, ghostInvisibleDistance));
    }

    public int getReplayGlowDistance() {
        return this.replayGlowDistance;
    }

    public void setReplayGlowDistance(int replayGlowDistance) {
        // Clamped to 0..64, e.g. 100 stores 64.
        this.replayGlowDistance = Math.max(0, Math.min(64, replayGlowDistance));
    }

    public String getProductAgreement() {
        return this.productAgreement;
    }

    public void setProductAgreement(String productAgreement) {
        this.productAgreement = productAgreement;
    }

    public String getGuiLanguageCode() {
        // Returns null when no language is chosen, including after an empty string was applied.
        return this.guiLanguageCode;
    }

    /** 仅更新内存字段，不写磁盘 */
    public void applyLoadedGuiLanguageCode(String guiLanguageCode) {
        // Turns both null and "" into null, so getGuiLanguageCode reports them alike; any other
        // string is stored as given.
        this.guiLanguageCode = guiLanguageCode == null || guiLanguageCode.isEmpty() ? null : guiLanguageCode;
    }

    public void setGuiLanguageCode(String guiLanguageCode) {
        // The field is updated before saveFrom runs, so saveFrom receives this object already
        // holding the new code.
        this.applyLoadedGuiLanguageCode(guiLanguageCode);
        RankedGuiLanguage.saveFrom(this);
    }

    public Path getConfigDir() {
        // Resolves the "mcsrranked-simulator" folder under the Fabric config directory; the path
        // is asked of FabricLoader on every call and not cached.
        return FabricLoader.getInstance().getConfigDir().resolve("mcsrranked-simulator");
    }
}
