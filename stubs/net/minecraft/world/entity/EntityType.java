// Stand-in for Minecraft's EntityType.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> f_20465_ = new EntityType<>(LightningBolt::new);
    public static final EntityType<LivingEntity> f_20510_ = mob(), f_20520_ = mob(), f_20557_ = mob(), f_20555_ = mob(),
        f_20558_ = mob(), f_20524_ = mob(), f_20479_ = mob(), f_20501_ = mob(), f_20526_ = mob(), f_20566_ = mob();
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory) { this.factory = factory; }
    private static EntityType<LivingEntity> mob() { return new EntityType<>(LivingEntity::new); }
    /**
     * Always builds an entity, while Minecraft's create returns null for a type not enabled in the
     * level.
     */
    public T m_20615_(Level level) { return factory.apply(this, level); }
}
