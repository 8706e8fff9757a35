// Stand-in of Minecraft 1.16.1 net.minecraft.class_5359 (DataPackSettings): enabled and disabled data packs (no equals, as in vanilla).
package net.minecraft;

import java.util.List;

public class class_5359 {
    private final List<String> enabled;
    private final List<String> disabled;

    public class_5359(List<String> enabled, List<String> disabled) {
        this.enabled = enabled;
        this.disabled = disabled;
    }

    public List<String> method_29547() {
        return this.enabled;
    }

    public List<String> method_29550() {
        return this.disabled;
    }
}
