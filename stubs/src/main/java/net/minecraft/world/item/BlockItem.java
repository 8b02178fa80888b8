// Stand-in for Minecraft's BlockItem: an item that places a block.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) { super(properties); this.block = block; }

    public Block getBlock() { return block; }

    /** "block.<namespace>.<path>" from the block's registry id. */
    @Override public String getDescriptionId() { return id("block", BuiltInRegistries.BLOCK.getKey(block)); }
}
