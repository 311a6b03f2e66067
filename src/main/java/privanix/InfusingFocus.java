/*
 * Turns the aspects stored in the item held in the other hand into an infusion of the targeted
 * block. The entry is kept in InfusionData under the block's packed position. m_6225_ reads or
 * creates that position's entry and adds every aspect the stored amounts can pay for. Each
 * leftover goes into the entry's "essentia" tag under the aspect's local id. It then spends one
 * held item and reports the change through InfusionData.changed. drain later reads the same tag,
 * so both methods must agree on the "essentia" key and on naming aspects through
 * InfusionEffects.local.
 */
package privanix;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import tc4revival.aspect.Aspect;
import tc4revival.aspect.AspectAmounts;
import tc4revival.content.StoredAspectItem;

/**
 * Used on a block while the other hand holds stored aspects, infuses the block with each aspect
 * that can pay its cost. What is left over is kept as the entry's essentia.
 */
public class InfusingFocus extends Item {
    public InfusingFocus(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // other is whichever hand the context did not report, so the focus works from either hand
        // as long as the aspects sit in the opposite one.
        InteractionHand other = context.m_43724_() == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack held = context.m_43723_().m_21120_(other);
        // Anything but a StoredAspectItem, or one holding no aspects, returns PASS before any data
        // is read.
        if (!(held.m_41720_() instanceof StoredAspectItem stored)) return InteractionResult.PASS;
        AspectAmounts amounts = stored.storedAspects(held);
        if (amounts.isEmpty()) return InteractionResult.PASS;
        // Off a ServerLevel this returns before touching InfusionData, so only the server copy is
        // ever edited here.
        if (!(context.m_43725_() instanceof ServerLevel level)) return InteractionResult.m_19078_(true);
        BlockPos pos = context.m_8083_();
        InfusionData data = InfusionData.get(level);
        // A block with no entry gets a fresh one, which is put into the map only if some aspect
        // was infused, so a failed use leaves no empty entry behind; an existing entry is edited
        // in place.
        InfusionData.Entry entry = data.entries.getOrDefault(pos.m_121878_(), new InfusionData.Entry());
        CompoundTag essentia = entry.settings.m_128469_("essentia");
        boolean infused = false;
        for (Aspect aspect : amounts.aspects()) {
            InfusionEffects.Definition definition = InfusionEffects.get(aspect.id());
            // Each aspect is judged on its own: one with no definition, switched off by
            // InfusionConfig, or held in less than its cost is skipped, so one jar can infuse some
            // aspects and not others.
            if (definition == null || !InfusionConfig.enabled(aspect.id()) || amounts.amount(aspect) < definition.cost()) continue;
            entry.aspects.add(aspect.id());
            String key = InfusionEffects.local(aspect.id());
            // Leftover essentia adds to what the block already had, keyed by local id
            // ("thaumcraft:volatus" is stored as "volatus"); in ModTest a jar of 30 volatus on a
            // fresh block leaves 26, so its cost there is 4.
            essentia.m_128405_(key, essentia.m_128451_(key) + amounts.amount(aspect) - definition.cost());
            infused = true;
        }
        if (!infused) return InteractionResult.PASS;
        entry.settings.m_128365_("essentia", essentia);
        data.entries.put(pos.m_121878_(), entry);
        // One item of the held stack is spent however many of its aspects were used.
        held.m_41774_(1);
        InfusionData.changed(level, pos);
        return InteractionResult.m_19078_(false);
    }

    /**
     * Takes amount of the aspect's essentia from the entry at pos, or nothing when there is too
     * little.
     */
    public static boolean drain(ServerLevel level, BlockPos pos, String aspect, int amount) {
        InfusionData.Entry entry = InfusionData.at(level, pos);
        // No entry, or too little essentia below, gives false with nothing changed.
        if (entry == null) return false;
        CompoundTag essentia = entry.settings.m_128469_("essentia");
        String key = InfusionEffects.local(aspect);
        // All or nothing: with 26 stored, asking for 30 returns false and keeps 26, while asking
        // for 26 leaves 0.
        if (essentia.m_128451_(key) < amount) return false;
        essentia.m_128405_(key, essentia.m_128451_(key) - amount);
        // The tag is changed in place inside the stored entry; only m_77762_ is called on the data
        // here, not InfusionData.changed as the focus does.
        InfusionData.get(level).m_77762_();
        return true;
    }
}
