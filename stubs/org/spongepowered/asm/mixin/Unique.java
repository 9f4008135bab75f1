// Stand-in for SpongePowered Mixin (unavailable here, no weaving): @Unique, marks members private to a mixin.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Unique {
}
