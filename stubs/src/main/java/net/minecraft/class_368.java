// Stand-in of Minecraft 1.16.1 net.minecraft.class_368 (Toast): a popup the toast manager shows.
package net.minecraft;

public interface class_368 {
    /** draw: returns whether the toast still shows, startTime being the ms since it appeared. */
    class_368.class_369 method_1986(class_4587 matrices, class_374 manager, long startTime);

    /** Stand-in of Toast.Visibility. */
    enum class_369 {
        field_2210, // SHOW
        field_2209 // HIDE
    }
}
