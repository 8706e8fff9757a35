// Stand-in of SpongePowered Mixin's @Accessor annotation: an interface method reading or writing a target field (value = target name, empty = from the method name).
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Accessor {
    String value() default "";
}
