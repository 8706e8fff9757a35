// Stand-in of Minecraft 1.16.1 net.minecraft.class_161 (Advancement): its id and the criteria that complete it.
package net.minecraft;

import java.util.Set;

public class class_161 {
    private final class_2960 field_1319;
    final Set<String> criteria;

    public class_161(class_2960 id, String... criteria) {
        this.field_1319 = id;
        this.criteria = Set.of(criteria);
    }

    /** getId */
    public class_2960 method_688() {
        return this.field_1319;
    }
}
