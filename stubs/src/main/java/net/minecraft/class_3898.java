// Stand-in of Minecraft 1.16.1 net.minecraft.class_3898 (ThreadedAnvilChunkStorage): the members the chunk-cache mixin targets.
package net.minecraft;

import com.mojang.datafixers.util.Either;
import java.util.concurrent.CompletableFuture;

public class class_3898 {
    private final class_3218 field_17214;

    public class_3898(class_3218 world) {
        this.field_17214 = world;
    }

    private CompletableFuture<Either<class_2791, class_3193.class_3724>> method_17225(class_3193 holder, class_2806 status) {
        // This never completes here; Minecraft's loads or generates the chunk.
        return new CompletableFuture<>();
    }

    private class_2487 method_17979(class_1923 pos) {
        class_2487 tag = null;
        return tag;
    }
}
