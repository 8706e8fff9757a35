// Stand-in of Mojang DataFixerUpper's Either: a value that is either a Left or a Right.
package com.mojang.datafixers.util;

import java.util.function.Consumer;

public class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, true);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, false);
    }

    /** Runs the consumer only when this is a Left. */
    public Either<L, R> ifLeft(Consumer<? super L> consumer) {
        if (this.isLeft) {
            consumer.accept(this.left);
        }
        return this;
    }
}
