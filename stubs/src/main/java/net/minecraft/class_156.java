// Stand-in of Minecraft 1.16.1 net.minecraft.class_156 (Util): the server worker executor.
package net.minecraft;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public class class_156 {
    public static Executor method_18349() {
        return ForkJoinPool.commonPool();
    }
}
