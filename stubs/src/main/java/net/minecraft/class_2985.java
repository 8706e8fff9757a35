// Stand-in of Minecraft 1.16.1 net.minecraft.class_2985 (PlayerAdvancementTracker): one player's advancement progress.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2985 {
    private final Map<class_161, class_167> progress = new HashMap<>();

    /** grantCriterion: true when the criterion was not obtained before */
    public boolean method_12878(class_161 advancement, String criterion) {
        return this.method_12882(advancement).remaining.remove(criterion);
    }

    /** getProgress */
    public class_167 method_12882(class_161 advancement) {
        return this.progress.computeIfAbsent(advancement, class_167::new);
    }
}
