// Stand-in of Minecraft 1.16.1 net.minecraft.class_1928 (GameRules): keys registered statically, one rule per key in each instance.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.minecraft.server.MinecraftServer;

public class class_1928 {
    private static final Map<class_4313<?>, class_4314<?>> RULE_TYPES = new ConcurrentHashMap<>();
    /**
     * This is the only rule registered here, unlike Minecraft, which registers all its rules. A
     * new instance therefore holds only this key, and getting any other key gives null.
     */
    public static final class_4313<class_4310> field_19406 = method_8359("doWeatherCycle", class_5198.field_24097, class_4310.method_20759(true));
    private final Map<class_4313<?>, class_4315<?>> rules = new HashMap<>();

    public class_1928() {
        RULE_TYPES.forEach((key, type) -> this.rules.put(key, type.createRule()));
    }

    // private in vanilla; the mod's access widener (mcsrranked-sim.accesswidener) makes it accessible
    public static <T extends class_4315<T>> class_4313<T> method_8359(String name, class_5198 category, class_4314<T> type) {
        class_4313<T> key = new class_4313<>(name, category);
        RULE_TYPES.put(key, type);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_4315<T>> T method_20746(class_4313<T> key) {
        return (T) this.rules.get(key);
    }

    public enum class_5198 {
        // PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
        field_24093, field_24094, field_24095, field_24096, field_24097, field_24098, field_24099
    }

    public static final class class_4313<T extends class_4315<T>> {
        private final String name;

        public class_4313(String name, class_5198 category) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    public static class class_4314<T extends class_4315<T>> {
        private final Function<class_4314<T>, T> ruleFactory;

        class_4314(Function<class_4314<T>, T> ruleFactory) {
            this.ruleFactory = ruleFactory;
        }

        T createRule() {
            return this.ruleFactory.apply(this);
        }
    }

    public abstract static class class_4315<T extends class_4315<T>> {
    }

    public static class class_4310 extends class_4315<class_4310> {
        private boolean value;

        private class_4310(boolean initialValue) {
            this.value = initialValue;
        }

        // private in vanilla; the mod's access widener makes it accessible
        public static class_4314<class_4310> method_20759(boolean initialValue) {
            return new class_4314<>(type -> new class_4310(initialValue));
        }

        public boolean method_20753() {
            return this.value;
        }

        public void method_20758(boolean value, MinecraftServer server) {
            // Only the value is stored here. Minecraft's rule also runs its change callback with
            // the server.
            this.value = value;
        }
    }
}
