// Stand-in of Minecraft 1.16.1 net.minecraft.class_31 (LevelProperties): save properties of a new world.
package net.minecraft;

import com.mojang.serialization.Lifecycle;

public class class_31 implements class_5219 {
    private final class_1940 levelInfo;
    private final class_5285 generatorOptions;

    public class_31(class_1940 levelInfo, class_5285 generatorOptions, Lifecycle lifecycle) {
        this.levelInfo = levelInfo;
        this.generatorOptions = generatorOptions;
    }

    @Override
    public String method_150() {
        return this.levelInfo.method_27339();
    }

    @Override
    public class_5285 method_28057() {
        return this.generatorOptions;
    }

    /**
     * The brand and modded flag are dropped here, while Minecraft records them in the save.
     */
    @Override
    public void method_24285(String brand, boolean modded) {
    }
}
