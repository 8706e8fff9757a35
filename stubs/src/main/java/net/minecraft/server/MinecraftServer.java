// Stand-in of Minecraft 1.16.1 net.minecraft.server.MinecraftServer (MinecraftServer): the server the integrated server extends; no game loop.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.util.List;
import java.util.function.Function;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3242;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_3324;
import net.minecraft.class_3738;
import net.minecraft.class_3949;
import net.minecraft.class_4093;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.class_5359;

public abstract class MinecraftServer extends class_4093<class_3738> {
    public static final File field_4588 = new File("usercache.json");
    private final Thread serverThread;
    private final class_5219 saveProperties;
    private volatile boolean field_4544 = true;
    private volatile boolean stopped;

    protected MinecraftServer(Thread serverThread, class_5219 saveProperties) {
        super("Server");
        this.serverThread = serverThread;
        this.saveProperties = saveProperties;
    }

    public static <S extends MinecraftServer> S method_29740(Function<Thread, S> serverFactory) {
        // The thread has no body and is never started here; Minecraft's runs the server loop on
        // it.
        return serverFactory.apply(new Thread("Server thread"));
    }

    public static class_5359 method_29736(class_3283<class_3288> packManager, class_5359 settings, boolean safeMode) {
        return settings;
    }

    public Thread method_3777() {
        return this.serverThread;
    }

    @Override
    public void execute(Runnable task) {
        // Runs at once on the caller's thread; Minecraft's queues the task when called off the
        // server thread.
        task.run();
    }

    protected void method_27731(class_3949 progressListener) {
    }

    public class_5219 method_27728() {
        return this.saveProperties;
    }

    public Iterable<class_3218> method_3738() {
        return List.of();
    }

    public class_3218 method_30002() {
        return null;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return null;
    }

    public class_3324 method_3760() {
        return null;
    }

    public class_2170 method_3734() {
        return null;
    }

    public class_3242 method_3787() {
        return null;
    }

    public int method_3835(GameProfile profile) {
        return 0;
    }

    public void method_3838(class_1934 gameMode) {
    }

    public int method_3780() {
        return 0;
    }

    public boolean method_3806() {
        return this.field_4544;
    }

    public boolean method_3820() {
        return false;
    }

    public boolean method_3750() {
        return this.stopped;
    }

    public void method_3747(boolean waitForShutdown) {
        this.field_4544 = false;
        // Sets stopped at once, without waiting; Minecraft's ends the loop first.
        this.stopped = true;
    }
}
