// Stand-in of Minecraft 1.16.1 net.minecraft.class_2370 (SimpleRegistry): entries by raw id and by key.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_2370<T> {
    private final List<T> byRawId = new ArrayList<>();
    private final Map<class_5321<T>, T> byKey = new HashMap<>();

    public T method_29107(class_5321<T> key) {
        return this.byKey.get(key);
    }

    public int method_10249(T entry) {
        return this.byRawId.indexOf(entry);
    }

    /**
     * Minecraft's registry rejects a null key or entry here; this stub stores either without a
     * check.
     */
    public <V extends T> V method_10273(int rawId, class_5321<T> key, V entry) {
        while (this.byRawId.size() <= rawId) {
            this.byRawId.add(null);
        }
        this.byRawId.set(rawId, entry);
        this.byKey.put(key, entry);
        return entry;
    }
}
