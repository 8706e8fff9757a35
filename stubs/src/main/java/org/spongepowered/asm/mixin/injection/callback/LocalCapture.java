// Stand-in of SpongePowered Mixin's LocalCapture enum: whether an @Inject handler receives the target's locals.
package org.spongepowered.asm.mixin.injection.callback;

public enum LocalCapture {
    NO_CAPTURE,
    CAPTURE_FAILHARD
}
