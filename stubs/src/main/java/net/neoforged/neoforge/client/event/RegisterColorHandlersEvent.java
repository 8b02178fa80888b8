// Stand-in for NeoForge's RegisterColorHandlersEvent: keeps the block and item tint handlers by block and item.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Tint handlers are only stored in these maps, with a later one replacing an earlier; NeoForge
 * passes them on to the game's color registries.
 */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    public static class Block extends RegisterColorHandlersEvent {
        public final Map<net.minecraft.world.level.block.Block, BlockColor> colors = new LinkedHashMap<>();

        public Block() {}

        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
            for (var block : blocks) colors.put(block, color);
        }
    }

    public static class Item extends RegisterColorHandlersEvent {
        public final Map<net.minecraft.world.item.Item, ItemColor> colors = new LinkedHashMap<>();

        public Item() {}

        public void register(ItemColor color, ItemLike... items) {
            for (ItemLike item : items) colors.put(item.asItem(), color);
        }
    }
}
