// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public float health = 20;
    public final List<MobEffectInstance> effects = new ArrayList<>();

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }
    /**
     * Appends duplicates, unlike Minecraft, which merges a repeat of an active effect.
     */
    public boolean m_7292_(MobEffectInstance effect) { return effects.add(effect); }
    public void m_5634_(float amount) { health = Math.min(20, health + amount); }
}
