// Stand-in for Minecraft's BlockState: a block plus its property values. States are interned per
// block, so equal states are the same object.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    /**
     * Only Blocks.AIR counts here, whereas in the game cave air and void air are air too.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean hasBlockEntity() { return block instanceof EntityBlock; }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p.getName() + " of " + this);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p.getName() + " of " + this);
        if (!p.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Value " + value + " not allowed for " + p.getName() + " of " + this);
        var next = new LinkedHashMap<>(values);
        next.put(p, value);
        return block.getStateDefinition().state(next);
    }

    // The calls the game makes on a block through its state.
    public boolean triggerEvent(Level level, BlockPos pos, int id, int param) {
        return block.triggerEvent(this, level, pos, id, param);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moved) {
        block.onRemove(this, level, pos, newState, moved);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    @Override
    public String toString() {
        // Values print in map braces, as {facing=north}, where the game prints them in square
        // brackets, as [facing=north].
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
