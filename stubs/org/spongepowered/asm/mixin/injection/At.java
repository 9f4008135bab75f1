// Stand-in for SpongePowered Mixin (unavailable here, no weaving): @At, the injection point of an @Inject.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Target;

@Target({})
public @interface At {
    String value();
}
