package com.example.mcsrranked.sim.standardrng;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3218;
import net.minecraft.class_5138;

/** A recorded artificial lava lake: the block that must hold lava once the world has loaded. */
public class LavaLakeInfo {
    private final class_2338 pos;
    private final class_2680 lava;

    public LavaLakeInfo(class_2338 pos, class_2680 lava) {
        this.pos = pos;
        this.lava = lava;
    }

    /**
     * Places the lake's lava if world generation did not (run on the server thread).
     * Structure accessor and generator are the feature-placement context of the world.
     *
     * @return true when the lava was already there
     */
    public boolean checkGenerated(class_3218 world, class_5138 structureAccessor, class_2794 chunkGenerator) {
        if (world.method_8320(this.pos) == this.lava) {
            return true;
        }
        world.method_8501(this.pos, this.lava);
        return false;
    }
}
