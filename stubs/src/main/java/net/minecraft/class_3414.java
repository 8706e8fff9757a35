// Stand-in of Minecraft 1.16.1 net.minecraft.class_3414 (SoundEvent): a sound id.
package net.minecraft;

public class class_3414 {
    private final class_2960 id;

    public class_3414(class_2960 id) {
        this.id = id;
    }
}
