// Stand-in of Minecraft 1.16.1 net.minecraft.class_5285 (GeneratorOptions): seed, structure and bonus-chest flags, dimension registry.
package net.minecraft;

import java.util.OptionalLong;

public class class_5285 {
    private final long seed;
    private final boolean generateStructures;
    private final boolean bonusChest;
    private final class_2370<class_5363> options;

    private class_5285(long seed, boolean generateStructures, boolean bonusChest, class_2370<class_5363> options) {
        this.seed = seed;
        this.generateStructures = generateStructures;
        this.bonusChest = bonusChest;
        this.options = options;
    }

    public static class_5285 method_28009() {
        // The seed is fixed at 0 and the dimension registry is empty, unlike Minecraft's default
        // options.
        return new class_5285(0L, true, false, new class_2370<>());
    }

    public class_5285 method_28024(boolean hardcore, OptionalLong seed) {
        // The hardcore flag is ignored here; Minecraft's also turns off the bonus chest for
        // hardcore worlds.
        return new class_5285(seed.orElse(this.seed), this.generateStructures, this.bonusChest, this.options);
    }

    public long method_28028() {
        return this.seed;
    }

    public boolean method_28029() {
        return this.generateStructures;
    }

    public class_5285 method_28037() {
        return new class_5285(this.seed, !this.generateStructures, this.bonusChest, this.options);
    }

    public boolean method_28030() {
        return this.bonusChest;
    }

    public class_5285 method_28038() {
        return new class_5285(this.seed, this.generateStructures, !this.bonusChest, this.options);
    }

    public class_2370<class_5363> method_28609() {
        return this.options;
    }

    // target of the mod's GeneratorOptionsInvoker
    public class_5285 method_29573(class_2370<class_5363> options) {
        return new class_5285(this.seed, this.generateStructures, this.bonusChest, options);
    }
}
