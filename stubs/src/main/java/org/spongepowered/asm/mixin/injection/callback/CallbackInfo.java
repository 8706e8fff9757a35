// Stand-in of SpongePowered Mixin's CallbackInfo: handed to @Inject handlers; cancel() makes the target return early.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
