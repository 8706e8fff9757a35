package com.example.mcsrranked.sim.vanillafix;

/** The client's render task queue, drained on the render thread each frame (mixin on {@code class_310}). */
public interface RenderTaskQueue {
    void ranked$addRenderTask(Runnable task);
}
