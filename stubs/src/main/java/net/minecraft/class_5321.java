// Stand-in of Minecraft 1.16.1 net.minecraft.class_5321 (RegistryKey): interned key of a registry entry.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interns keys by name, so the same registry and value give one shared instance.
 */
public class class_5321<T> {
    private static final Map<String, class_5321<?>> INSTANCES = new ConcurrentHashMap<>();
    private final String name;

    private class_5321(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    static <T> class_5321<T> of(String registry, String value) {
        String name = "ResourceKey[" + registry + " / " + value + "]";
        return (class_5321<T>) INSTANCES.computeIfAbsent(name, class_5321::new);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
