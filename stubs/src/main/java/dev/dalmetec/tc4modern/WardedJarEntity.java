// Stand-in for TC4 Modern's warded (or void) jar: up to 64 of one aspect, an optional label filter.
package dev.dalmetec.tc4modern;

import dev.dalmetec.tc4modern.api.AspectContainers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.tiles.essentia.JarState;
import thaumcraft.common.tiles.essentia.VoidJarState;

public class WardedJarEntity extends BlockEntity implements IEssentiaTransport {
    public final JarState state;

    public WardedJarEntity(BlockPos pos, BlockState blockState) {
        super(Content.JAR_TYPE, pos, blockState);
        state = blockState.is(Content.VOID_JAR) ? new VoidJarState() : new JarState();
    }

    // Applies a state edited from outside.
    public void changed() {
        if (state.amount <= 0) { state.amount = 0; state.aspect = null; }
        setChanged();
    }

    boolean accepts(Aspect a) {
        return (state.aspectFilter == null || state.aspectFilter == a) && (state.aspect == null || state.aspect == a);
    }

    // Adds up to n; returns what was taken in (a void jar takes all and destroys the overflow).
    int fill(Aspect a, int n) {
        if (n <= 0 || !accepts(a)) return 0;
        int put = Math.min(n, JarState.CAPACITY - state.amount);
        if (put > 0) { state.aspect = a; state.amount += put; changed(); }
        return state instanceof VoidJarState ? n : put;
    }

    int drain(Aspect a, int n) {
        if (n <= 0 || state.aspect != a) return 0;
        int got = Math.min(n, state.amount);
        state.amount -= got;
        changed();
        return got;
    }

    public AspectContainers.Container container() {
        return new AspectContainers.Container() {
            public AspectList getAspects() {
                var l = new AspectList();
                if (state.aspect != null && state.amount > 0) l.add(state.aspect, state.amount);
                return l;
            }
            public int capacity() { return JarState.CAPACITY; }
            public boolean canExtract() { return true; }
            public boolean canInject() { return true; }
            public boolean accepts(Aspect a) { return WardedJarEntity.this.accepts(a); }
            public boolean take(Aspect a, int n) { return state.aspect == a && state.amount >= n && drain(a, n) == n; }
            public int add(Aspect a, int n) { return n - fill(a, n); }
            public boolean voids() { return state instanceof VoidJarState; }
        };
    }

    // Essentia moves through the top face only. A labelled jar pulls harder.
    @Override public boolean isConnectable(Direction face) { return face == Direction.UP; }
    @Override public boolean canInputFrom(Direction face) { return face == Direction.UP; }
    @Override public boolean canOutputTo(Direction face) { return face == Direction.UP; }
    @Override public void setSuction(Aspect aspect, int amount) {}
    @Override public Aspect getSuctionType(Direction face) { return state.aspectFilter != null ? state.aspectFilter : state.aspect; }
    @Override public int getSuctionAmount(Direction face) {
        return state.amount < JarState.CAPACITY || state instanceof VoidJarState ? getMinimumSuction() : 0;
    }
    @Override public int takeEssentia(Aspect aspect, int amount, Direction face) { return canOutputTo(face) ? drain(aspect, amount) : 0; }
    @Override public int addEssentia(Aspect aspect, int amount, Direction face) { return canInputFrom(face) ? fill(aspect, amount) : 0; }
    @Override public Aspect getEssentiaType(Direction face) { return state.aspect; }
    @Override public int getEssentiaAmount(Direction face) { return state.amount; }
    @Override public int getMinimumSuction() { return state.aspectFilter != null ? 64 : 32; }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (state.aspect != null) tag.putString("Aspect", state.aspect.getTag());
        tag.putInt("Amount", state.amount);
        if (state.aspectFilter != null) tag.putString("AspectFilter", state.aspectFilter.getTag());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        state.aspect = Aspect.getAspect(tag.getString("Aspect"));
        state.amount = tag.getInt("Amount");
        state.aspectFilter = Aspect.getAspect(tag.getString("AspectFilter"));
    }
}
