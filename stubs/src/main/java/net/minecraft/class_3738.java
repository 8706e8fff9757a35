// Stand-in of Minecraft 1.16.1 net.minecraft.class_3738 (ServerTask): a task queued on the server.
package net.minecraft;

public class class_3738 implements Runnable {
    private final Runnable runnable;

    public class_3738(int creationTicks, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.runnable.run();
    }
}
