// Stand-in of Minecraft 1.16.1 net.minecraft.class_167 (AdvancementProgress): the criteria still to obtain.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_167 {
    final Set<String> remaining;

    class_167(class_161 advancement) {
        this.remaining = new HashSet<>(advancement.criteria);
    }

    /** isDone */
    public boolean method_740() {
        return this.remaining.isEmpty();
    }
}
