// Stand-in of Minecraft 1.16.1 net.minecraft.class_5382 (RegistryOps): reads registries from data packs (no data here).
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

public class class_5382<T> {
    public static <T> class_5382<T> method_29753(DynamicOps<T> delegate, class_3300 resourceManager, class_5318 registryTracker) {
        return new class_5382<>();
    }

    public <E> DataResult<class_2370<E>> method_29755(class_2370<E> registry, class_5321<? extends class_2378<E>> registryKey,
                                                      MapCodec<E> codec) {
        return null;
    }
}
