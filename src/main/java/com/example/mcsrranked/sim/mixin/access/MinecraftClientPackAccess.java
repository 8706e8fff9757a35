/*
 * Mixin generates this getter to read field_1722 of the client; cast the client instance to this
 * interface to use it.
 */
package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_1066;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftClientPackAccess {
    @Accessor("field_1722")
    class_1066 mcsrranked$getBuiltinPackProvider();
}
