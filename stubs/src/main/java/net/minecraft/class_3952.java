// Stand-in of Minecraft 1.16.1 net.minecraft.class_3952 (QueueingWorldGenerationProgressListener): forwards progress through an executor.
package net.minecraft;

import java.util.concurrent.Executor;

public class class_3952 implements class_3949 {
    public class_3952(class_3949 delegate, Executor executor) {
    }
}
