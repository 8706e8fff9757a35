// Stand-in of Minecraft 1.16.1 net.minecraft.class_5350 (ServerResourceManager): the server's data resources.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class class_5350 {
    public static CompletableFuture<class_5350> method_29466(List<class_3262> packs, class_2170.class_5364 environment, int functionPermissionLevel,
                                                            Executor prepareExecutor, Executor applyExecutor) {
        return CompletableFuture.completedFuture(new class_5350());
    }

    public class_3300 method_29474() {
        // Always null here; Minecraft's returns the server resource manager.
        return null;
    }

    public void method_29475() {
    }
}
