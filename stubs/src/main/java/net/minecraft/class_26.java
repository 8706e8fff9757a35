// Stand-in of Minecraft 1.16.1 net.minecraft.class_26 (PersistentStateManager): the loaded persistent states of a world.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_26 {
    // target of the mod's PersistentStateManagerAccess
    private final Map<String, class_18> field_134 = new HashMap<>();
}
