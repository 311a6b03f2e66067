// Stand-in for Minecraft's Blocks.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block f_50016_ = new Block("air", 0, false, false), f_50069_ = new Block("stone", 1.5F, true, false),
        f_49990_ = new Block("water", 100, false, false), f_50126_ = new Block("ice", 0.5F, true, false), f_50125_ = new Block("snow", 0.1F, false, false);
}
