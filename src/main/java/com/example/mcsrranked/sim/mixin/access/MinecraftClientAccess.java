/*
 * Mixin interface over the client class: the three setters write the named fields directly and the
 * two invokers call the named methods, with all five bodies generated by Mixin when the class
 * loads.
 */
package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_1132;
import net.minecraft.class_2535;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_310.class)
public interface MinecraftClientAccess {
    @Accessor("field_1766")
    void setServer(class_1132 server);

    @Accessor("field_1746")
    void setConnection(class_2535 connection);

    @Accessor("field_1759")
    void setIntegratedServerRunning(boolean running);

    @Invoker("method_1574")
    void mcsrranked$tick();

    @Invoker("method_1523")
    void mcsrranked$render(boolean tick);
}
