// Stand-in for SpongePowered Mixin (unavailable here, no weaving): @Mixin, names the target classes.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Target(ElementType.TYPE)
public @interface Mixin {
    Class<?>[] value();
}
