// Stand-in of SpongePowered Mixin's @ModifyVariable annotation: changes a local variable of the target method.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mixin's own annotation also has ordinal, index, name, argsOnly and print, which this one lacks.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface ModifyVariable {
    String[] method();

    At at();

    boolean remap() default true;
}
