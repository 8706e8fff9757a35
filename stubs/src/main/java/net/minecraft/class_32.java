// Stand-in of Minecraft 1.16.1 net.minecraft.class_32 (LevelStorage): the saves directory and its world sessions.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_32 {
    private final Path savesDirectory;

    private class_32(Path savesDirectory) {
        this.savesDirectory = savesDirectory;
    }

    public static class_32 method_26999(Path savesDirectory) {
        return new class_32(savesDirectory);
    }

    public Path method_19636() {
        return this.savesDirectory;
    }

    public boolean method_230(String name) {
        return Files.isDirectory(this.savesDirectory.resolve(name));
    }

    public class_32.class_5143 method_27002(String name) throws IOException {
        // No folder is created or locked here, unlike Minecraft, whose session locks the world
        // directory.
        return new class_32.class_5143();
    }

    public static class class_5143 {
        // target of the mod's LevelStorageSessionInvoker
        public void method_27425(class_5318 registryTracker, class_5219 saveProperties) {
        }
    }
}
