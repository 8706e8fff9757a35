/*
 * Mixin accessors that return a screen's field_22791 and field_22786 lists themselves, so adding
 * or removing entries changes the screen directly.
 */
package com.example.mcsrranked.sim.mixin;

import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The live button and child lists of a screen. */
@Mixin(class_437.class)
public interface ScreenAccessor {
    @Accessor("field_22791")
    List<class_339> mcsrranked$getButtons();

    @Accessor("field_22786")
    List<class_364> mcsrranked$getChildren();
}
