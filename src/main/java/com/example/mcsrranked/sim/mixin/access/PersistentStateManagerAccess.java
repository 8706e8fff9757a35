package com.example.mcsrranked.sim.mixin.access;

import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_26;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_26.class)
public interface PersistentStateManagerAccess {
    /** The manager's live map of loaded states. */
    @Accessor("field_134")
    Map<String, class_18> mcsrranked$getLoadedStates();
}
