package com.example.mcsrranked.sim.gui;

import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** True if the client's resource manager can find the resource. */
    public static boolean hasResource(class_2960 id) {
        return class_310.method_1551().method_1478().method_18234(id);
    }
}
