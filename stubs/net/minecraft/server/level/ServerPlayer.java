// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(ServerLevel level) { super(level); f_8924_ = level.m_7654_(); }
    public void m_8999_(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        if (to != level) { level.entities.remove(this); to.m_7967_(this); }
        m_7678_(x, y, z, yRot, xRot);
    }
    public void m_6885_() {}
    /**
     * Unlike Minecraft, no block use step runs between the event and the item, so only those two
     * decide the result.
     */
    public InteractionResult useItemOn(BlockPos pos, InteractionHand hand) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = m_21120_(hand);
        return stack.m_41619_() ? InteractionResult.PASS : stack.m_41720_().m_6225_(new UseOnContext(level, this, hand, stack, pos));
    }
}
