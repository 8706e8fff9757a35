// Stand-in of SpongePowered Mixin's CallbackInfoReturnable: CallbackInfo of a method returning R; setReturnValue makes it return that value.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable() {
    }

    /** At a RETURN injection: the value the target is about to return. */
    public CallbackInfoReturnable(R returnValue) {
        this.returnValue = returnValue;
    }

    public void setReturnValue(R returnValue) {
        this.returnValue = returnValue;
        cancel();
    }

    public R getReturnValue() {
        return this.returnValue;
    }
}
