// Stand-in of SpongePowered Mixin's @Mixin annotation: target classes and priority, read by nothing here.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mixin's own annotation also has targets and remap, and its value defaults to empty; here value
 * must be given.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Mixin {
    Class<?>[] value();

    int priority() default 1000;
}
