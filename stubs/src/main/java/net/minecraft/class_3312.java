// Stand-in of Minecraft 1.16.1 net.minecraft.class_3312 (UserCache): profile cache file; no lookups here.
package net.minecraft;

import com.mojang.authlib.GameProfileRepository;
import java.io.File;

public class class_3312 {
    public class_3312(GameProfileRepository profileRepository, File cacheFile) {
    }

    public static void method_14510(boolean useRemote) {
    }
}
