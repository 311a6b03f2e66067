// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public boolean creative;
    public Component message;
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData food = new FoodData();

    public Player(Level level) { super(null, level); }
    public boolean m_7500_() { return creative; }
    public ItemStack m_21120_(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.f_41583_); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
    public Inventory m_150109_() { return inventory; }
    /**
     * Spawns the item at the feet even for an empty stack, while Minecraft drops it from just
     * below eye height and returns null for an empty one.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean randomly) { ItemEntity item = new ItemEntity(level, x, y, z, stack); level.m_7967_(item); return item; }
    public void m_5661_(Component text, boolean actionBar) { message = text; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return food; }
}
