// Stand-in of Minecraft 1.16.1 net.minecraft.class_1937 (World): dimension key, dimension type, disconnect.
package net.minecraft;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25181 = class_5321.of("minecraft:dimension", "minecraft:the_end");

    /**
     * The dimension key, type and block-state getters give null here, unlike Minecraft.
     */
    public class_5321<class_1937> method_27983() {
        return null;
    }

    public class_2874 method_8597() {
        return null;
    }

    public class_2680 method_8320(class_2338 pos) {
        return null;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return false;
    }

    public void method_8525() {
    }
}
