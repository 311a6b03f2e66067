// Stand-in for the tc4revival item that stores aspects.
package tc4revival.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.*;
import tc4revival.aspect.*;

public class StoredAspectItem extends Item {
    public StoredAspectItem(Properties properties) { super(properties); }
    public AspectAmounts storedAspects(ItemStack stack) {
        AspectAmounts amounts = new AspectAmounts();
        CompoundTag stored = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_().m_128469_("Aspects");
        for (String id : stored.m_128431_()) if (stored.m_128451_(id) > 0) TCAspects.catalog().find(id).ifPresent(a -> amounts.add(a, stored.m_128451_(id)));
        return amounts;
    }
}
