// Stand-in of Minecraft 1.16.1 net.minecraft.class_2874 (DimensionType): ceiling and dragon-fight flags, generator factories.
package net.minecraft;

public class class_2874 {
    // targets of the mod's DimensionTypeInvoker
    private static class_2794 method_28535(long seed) {
        return null;
    }

    private static class_2794 method_28533(long seed) {
        return null;
    }

    public boolean method_27998() {
        return false;
    }

    public boolean method_28540() {
        return false;
    }
}
