// Stand-in of Mojang serialization's DataResult: a decoded value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;

public final class DataResult<R> {
    private final R result;
    private final String error;
    private final Lifecycle lifecycle;

    private DataResult(R result, String error, Lifecycle lifecycle) {
        this.result = result;
        this.error = error;
        this.lifecycle = lifecycle;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null, Lifecycle.stable());
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message, Lifecycle.experimental());
    }

    /** The value; on an error the message goes to {@code onError} and the result is empty. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (this.error != null) {
            onError.accept(this.error);
        }
        return Optional.ofNullable(this.result);
    }

    public Lifecycle lifecycle() {
        return this.lifecycle;
    }
}
