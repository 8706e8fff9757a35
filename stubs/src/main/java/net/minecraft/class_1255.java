// Stand-in of Minecraft 1.16.1 net.minecraft.class_1255 (ThreadExecutor): base of the client's and the server's task executors.
package net.minecraft;

import java.util.concurrent.Executor;

public abstract class class_1255<R extends Runnable> implements Executor {
    protected class_1255(String name) {
    }

    protected void method_18855() {
    }
}
