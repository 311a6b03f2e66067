// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public final String name;
    public final float destroySpeed;
    public final boolean solid, hasBlockEntity;
    private final BlockState state = new BlockState(this);

    public Block(String name, float destroySpeed, boolean solid, boolean hasBlockEntity) { this.name = name; this.destroySpeed = destroySpeed; this.solid = solid; this.hasBlockEntity = hasBlockEntity; }
    /**
     * One state per block, so blocks here have no properties.
     */
    public BlockState m_49966_() { return state; }
}
