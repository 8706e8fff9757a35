// Stand-in of Minecraft 1.16.1 net.minecraft.class_3283 (ResourcePackManager): pack profiles from providers (none loaded here).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3283<T extends class_3288> {
    public class_3283(class_3288.class_5351<T> profileFactory, class_3285... providers) {
    }

    public List<class_3262> method_29211() {
        return new ArrayList<>();
    }
}
