// Stand-in of Minecraft 1.16.1 net.minecraft.class_3288 (ResourcePackProfile): a named pack (factory reduced to name, flag, pack).
package net.minecraft;

import java.util.function.Supplier;

public class class_3288 {
    public class_3288(String name, boolean alwaysEnabled, Supplier<class_3262> packFactory) {
    }

    @FunctionalInterface
    public interface class_5351<T extends class_3288> {
        T create(String name, boolean alwaysEnabled, Supplier<class_3262> packFactory);
    }
}
