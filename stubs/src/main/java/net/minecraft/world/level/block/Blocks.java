// Stand-in for Minecraft's Blocks: only the vanilla blocks this mod names, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block REDSTONE_BLOCK = register("redstone_block");
    /**
     * A plain Block here, while in the game CHEST is a ChestBlock that carries a block entity.
     */
    public static final Block CHEST = register("chest");

    private Blocks() {}

    private static Block register(String id) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id),
                new Block(BlockBehaviour.Properties.of()));
    }
}
