/*
 * Exposes client internals through RenderTaskQueue and ClientLeaveHelper. It can add a task to the
 * shadowed task queue, call the inherited executor method method_18855, and clear four client
 * fields.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.vanillafix.RenderTaskQueue;
import com.example.mcsrranked.sim.world.ClientLeaveHelper;

import java.util.Queue;

import net.minecraft.class_2535;
import net.minecraft.class_310;
import net.minecraft.class_4093;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin extends class_4093<Runnable> implements RenderTaskQueue, ClientLeaveHelper {
    @Shadow
    @Final
    private Queue<Runnable> field_17404;
    @Shadow
    private class_2535 field_1746;
    @Shadow
    private boolean field_1759;

    private MinecraftClientMixin(String name) {
        super(name);
    }

    @Override
    public void ranked$addRenderTask(Runnable task) {
        // The task is only enqueued here; it is not run on the calling thread.
        this.field_17404.add(task);
    }

    @Override
    public void mcsrranked$cancelClientTasks() {
        this.method_18855();
    }

    @Override
    public void mcsrranked$resetWorldCache() {
        // Nulls two public client fields and the shadowed field_1746, and resets field_1759 to
        // false. This is plain assignment: nothing is closed or notified, so whatever those fields
        // held must be released elsewhere first.
        class_310 client = (class_310) (Object) this;
        client.field_1687 = null;
        client.field_1724 = null;
        this.field_1746 = null;
        this.field_1759 = false;
    }
}
