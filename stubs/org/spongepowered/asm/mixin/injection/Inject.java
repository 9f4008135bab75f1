// Stand-in for SpongePowered Mixin (unavailable here, no weaving): @Inject, marks a callback injected into a method.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Target(ElementType.METHOD)
public @interface Inject {
    String[] method();
    At[] at();
    int require() default -1;
}
