// Stand-in of Minecraft 1.16.1 net.minecraft.class_310 (MinecraftClient): the client, its managers and its "Render thread".
package net.minecraft;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class class_310 extends class_4093<Runnable> {
    private static final Logger LOGGER = LogManager.getLogger();
    private static volatile class_310 field_1700;

    public final File field_1697;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    public final class_329 field_1705;
    public volatile class_437 field_1755;
    public class_638 field_1687;
    public class_746 field_1724;
    private class_1132 field_1766;
    private class_2535 field_1746;
    private boolean field_1759;
    private volatile class_4071 field_18175;
    private final class_1041 field_1704 = new class_1041(427, 240);
    private final class_1060 field_1764 = new class_1060();
    private final class_1144 field_1727 = new class_1144();
    private final class_374 field_1702 = new class_374();
    private final class_320 field_1726;
    private final class_757 field_1773;
    private final class_32 field_1748;
    private final class_1066 field_1722 = new class_1066();
    private final class_3300 field_1745 = id -> class_310.class.getClassLoader()
            .getResource("assets/" + id.method_12836() + "/" + id.method_12832()) != null;
    private final Queue<Runnable> field_17404 = new ConcurrentLinkedQueue<>();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread;

    public class_310(File runDirectory) {
        super("Client");
        field_1700 = this;
        this.field_1697 = runDirectory;
        this.field_1726 = new class_320("Player", UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)));
        this.field_1705 = new class_329(this);
        this.field_1773 = new class_757(this);
        this.field_1748 = class_32.method_26999(runDirectory.toPath().resolve("saves"));
        // The client starts its own daemon Render thread here. Minecraft's client instead runs its
        // loop on the thread that launched it.
        this.thread = new Thread(this::run, "Render thread");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public static class_310 method_1551() {
        return field_1700;
    }

    /** The Render thread: one frame (render tasks, queued tasks, tick, draw) every 50 ms; tasks arriving in between run at once. */
    private void run() {
        try {
            while (true) {
                // Each frame here both ticks and draws, once every 50 ms. Minecraft draws at its
                // frame rate and ticks by a 20-per-second counter, so one frame can hold several
                // ticks or none.
                this.method_1523(true);
                long frameEnd = System.currentTimeMillis() + 50L;
                for (long left; (left = frameEnd - System.currentTimeMillis()) > 0; ) {
                    Runnable task = this.tasks.poll(left, TimeUnit.MILLISECONDS);
                    if (task != null) {
                        this.runSafely(task);
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** render */
    private void method_1523(boolean tick) {
        Runnable task;
        while ((task = this.field_17404.poll()) != null) {
            this.runSafely(task);
        }
        while ((task = this.tasks.poll()) != null) {
            this.runSafely(task);
        }
        if (tick) {
            this.runSafely(this::method_1574);
        }
        this.runSafely(() -> this.field_1773.method_3192(this.method_1488(), System.nanoTime(), tick));
    }

    private void runSafely(Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            LOGGER.error("Error executing task on Render thread", t);
        }
    }

    /** tick */
    public void method_1574() {
        // Only the open screen ticks here. Minecraft's tick also runs the world, the player, the
        // renderer and sound.
        if (this.field_1755 != null) {
            this.field_1755.method_25393();
        }
    }

    @Override
    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    public boolean method_18854() {
        return Thread.currentThread() == this.thread;
    }

    public void method_1507(class_437 screen) {
        if (this.field_1755 != null) {
            this.field_1755.method_25432();
        }
        if (screen == null && this.field_1687 == null) {
            screen = new class_442();
        }
        this.field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, this.field_1704.method_4486(), this.field_1704.method_4502());
        }
    }

    public class_4071 method_18506() {
        return this.field_18175;
    }

    public void method_18502(class_4071 overlay) {
        this.field_18175 = overlay;
    }

    /** disconnect(Screen): drops the world, the player and the server, then opens the screen. */
    public void method_18096(class_437 screen) {
        // The fields are only cleared here. Minecraft also stops the integrated server and waits
        // for it, then closes the connection.
        this.field_1759 = false;
        this.field_1766 = null;
        this.field_1746 = null;
        this.field_1687 = null;
        this.field_1724 = null;
        this.method_1507(screen);
    }

    public void method_18099() {
        this.method_18096(new class_424(new class_2588("menu.savingLevel")));
    }

    public boolean method_1542() {
        return this.field_1759 && this.field_1766 != null;
    }

    public class_1132 method_1576() {
        return this.field_1766;
    }

    public class_634 method_1562() {
        return this.field_1724 == null ? null : this.field_1724.field_3944;
    }

    public class_1041 method_22683() {
        return this.field_1704;
    }

    public float method_1488() {
        // The tick delta is always 0 here. In Minecraft it is the fraction of a tick passed since
        // the last one.
        return 0.0F;
    }

    /** getResourceManager: the classpath's assets. */
    public class_3300 method_1478() {
        return this.field_1745;
    }

    public class_1060 method_1531() {
        return this.field_1764;
    }

    public class_1144 method_1483() {
        return this.field_1727;
    }

    public class_374 method_1566() {
        return this.field_1702;
    }

    public class_320 method_1548() {
        return this.field_1726;
    }

    public class_32 method_1586() {
        return this.field_1748;
    }
}
