// Stand-in for AE2's CableBusBlockEntity: only the members this mod calls.
package appeng.blockentity.networking;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.util.AEColor;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.parts.AEBasePart;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** Holds one part per side plus the cable in the centre (side null); its block hands clicks to them. */
public class CableBusBlockEntity extends AEBaseBlockEntity implements IPartHost, IInWorldGridNodeHost {
    /** Index 0 is the centre, 1 + ordinal the sides. */
    private final AEBasePart[] parts = new AEBasePart[7];
    private AEColor color = AEColor.TRANSPARENT;

    public CableBusBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    private static int index(@Nullable Direction side) { return side == null ? 0 : 1 + side.ordinal(); }

    private static Direction side(int index) { return index == 0 ? null : Direction.values()[index - 1]; }

    @Nullable
    @Override
    public IPart getPart(@Nullable Direction side) { return parts[index(side)]; }

    /** Places a new part from {@code item} on {@code side} (null: the cable); null when that spot is taken. */
    @Nullable
    public <T extends IPart> T addPart(IPartItem<T> item, @Nullable Direction side, @Nullable Player player) {
        if (parts[index(side)] != null) return null;
        T part = item.createPart();
        put(side, (AEBasePart) part, null, null);
        markForSave();
        return part;
    }

    /** Puts the part on its side, loads it from {@code data} when given, and adds it to the world. */
    private void put(@Nullable Direction side, AEBasePart part, @Nullable CompoundTag data, @Nullable HolderLookup.Provider registries) {
        parts[index(side)] = part;
        part.setPartHostInfo(side, this, this);
        if (data != null) part.readFromNBT(data, registries);
        addToWorld(part);
    }

    private void addToWorld(AEBasePart part) {
        if (level != null && !level.isClientSide() && !part.getMainNode().isReady()) part.addToWorld();
    }

    @Override
    public void onReady() {
        super.onReady();
        for (var p : parts) if (p != null) addToWorld(p);
    }

    /** Takes the part off the bus (by a wrench, or broken) and returns what it drops; the block goes when the bus is empty. */
    public List<ItemStack> removePart(IPart part, boolean wrenched) {
        List<ItemStack> drops = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != part) continue;
            parts[i].removeFromWorld();
            drops.add(new ItemStack(parts[i].getPartItem().asItem()));
            parts[i].addAdditionalDrops(drops, wrenched);
            parts[i] = null;
            markForSave();
            if (isEmpty() && level != null) level.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), 3);
        }
        return drops;
    }

    public boolean isEmpty() {
        for (var p : parts) if (p != null) return false;
        return true;
    }

    /** The part's node on that side, else the cable's. */
    @Nullable
    @Override
    public IGridNode getGridNode(@Nullable Direction dir) {
        var part = parts[index(dir)] != null ? parts[index(dir)] : parts[0];
        return part != null ? part.getMainNode().getNode() : null;
    }

    public AEColor getColor() { return color; }

    /** Dyes the cable, as a colour applicator does; false when it already has that colour. */
    public boolean recolourBlock(@Nullable Direction side, AEColor colour, Player who) {
        if (color == colour) return false;
        color = colour;
        markForUpdate();
        return true;
    }

    @Override
    /** Powered by a neighbouring redstone block or by a part of a neighbouring bus that faces this one. */
    public boolean hasRedstone() {
        if (level == null) return false;
        for (Direction d : Direction.values()) {
            var at = worldPosition.relative(d);
            if (level.getBlockState(at).is(Blocks.REDSTONE_BLOCK)) return true;
            var part = level.getBlockEntity(at) instanceof IPartHost host ? host.getPart(d.getOpposite()) : null;
            if (part != null && part.isProvidingWeakPower() > 0) return true;
        }
        return false;
    }

    @Override
    public void markForSave() { saveChanges(); }

    @Override
    public void setRemoved() {
        super.setRemoved();
        for (var p : parts) if (p != null && p.getMainNode().isReady()) p.removeFromWorld();
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] == null) continue;
            var tag = new CompoundTag();
            tag.putString("id", BuiltInRegistries.ITEM.getKey(parts[i].getPartItem().asItem()).toString());
            parts[i].writeToNBT(tag, registries);
            data.put("part" + i, tag);
        }
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null || !data.contains("part" + i)) continue;
            var tag = data.getCompound("part" + i);
            if (BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id"))) instanceof IPartItem<?> item) {
                put(side(i), (AEBasePart) item.createPart(), tag, registries);
            }
        }
    }
}
