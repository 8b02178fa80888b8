// Stand-in for FML's @EventBusSubscriber: the host launcher registers such classes on the game bus.
package net.neoforged.fml.common;

import java.lang.annotation.*;
import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid();
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
