// Stand-in for Minecraft's NbtUtils.
package net.minecraft.nbt;

import net.minecraft.world.level.block.state.BlockState;

public class NbtUtils {
    /**
     * Writes the bare block name with no namespace and no Properties, unlike Minecraft.
     */
    public static CompoundTag m_129202_(BlockState state) { CompoundTag tag = new CompoundTag(); tag.m_128359_("Name", state.m_60734_().name); return tag; }
}
