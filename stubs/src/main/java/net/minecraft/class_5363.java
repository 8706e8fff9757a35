// Stand-in of Minecraft 1.16.1 net.minecraft.class_5363 (DimensionOptions): a dimension's type and chunk generator.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.Supplier;

public class class_5363 {
    /**
     * Null here, unlike Minecraft's working codec.
     */
    public static final MapCodec<class_5363> field_25411 = null;
    public static final class_5321<class_5363> field_25413 = class_5321.of("minecraft:dimension", "minecraft:the_nether");
    public static final class_5321<class_5363> field_25414 = class_5321.of("minecraft:dimension", "minecraft:the_end");
    private final Supplier<class_2874> dimensionType;

    public class_5363(Supplier<class_2874> dimensionType, class_2794 chunkGenerator) {
        this.dimensionType = dimensionType;
    }

    public Supplier<class_2874> method_29566() {
        return this.dimensionType;
    }
}
