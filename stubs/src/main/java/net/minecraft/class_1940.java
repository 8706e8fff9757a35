// Stand-in of Minecraft 1.16.1 net.minecraft.class_1940 (LevelInfo): the settings a new world is created with.
package net.minecraft;

public class class_1940 {
    private final String name;

    public class_1940(String name, class_1934 gameMode, boolean hardcore, class_1267 difficulty, boolean allowCommands,
                      class_1928 gameRules, class_5359 dataPackSettings) {
        // Only the name is kept; Minecraft's LevelInfo keeps every setting given.
        this.name = name;
    }

    public String method_27339() {
        return this.name;
    }
}
