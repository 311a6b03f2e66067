// Stand-in for the server's Main: plays the host for a short example run of the mod.
package net.minecraft.server;

import java.util.HashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import privanix.*;
import tc4revival.content.StoredAspectItem;

public class Main {
    /**
     * Minecraft's Main reads launch options and boots a dedicated server; this one never does, and
     * only scripts one focus use and 20 ticks in memory.
     */
    public static void main(String[] args) {
        new ThaumicInfusion();
        MinecraftServer server = new MinecraftServer(new HashMap<>());
        ServerLevel level = server.m_129783_();
        BlockPos pos = new BlockPos(0, 64, 0);
        level.m_46597_(pos, Blocks.f_50069_.m_49966_());
        ServerPlayer player = new ServerPlayer(level);
        player.m_6034_(0.5, 65, 0.5);
        level.m_7967_(player);
        ItemStack jar = new ItemStack(new StoredAspectItem(new Item.Properties()));
        CompoundTag aspects = new CompoundTag();
        aspects.m_128405_("thaumcraft:volatus", 10);
        jar.m_41784_().m_128365_("Aspects", aspects);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ThaumicInfusion.FOCUS.get()));
        player.m_21008_(InteractionHand.OFF_HAND, jar);
        System.out.println("focus used: " + player.useItemOn(pos, InteractionHand.MAIN_HAND));
        InfusionData.Entry entry = InfusionData.at(level, pos);
        System.out.println("infused with " + entry.aspects + ", settings " + entry.settings + "; client copy: " + InfusionData.clientAt(pos).aspects);
        for (int i = 0; i < 20; i++) server.tick();
        System.out.println("player standing on it may fly: " + player.m_150110_().f_35936_);
    }
}
