package dev.dalmetec.thaumicenergistics.block;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;

/**
 * Essentia provider: tubes and jars on any side draw the network's essentia through it, and
 * essentia that neighbouring transports offer is pulled into the network.
 */
public class EssentiaProviderEntity extends ProviderEntity implements IEssentiaTransport {

    public EssentiaProviderEntity(BlockPos pos, BlockState state) {
        super(ThaumicEnergistics.ESSENTIA_PROVIDER_ENTITY.get(), pos, state, 5d);
    }

    @Override
    public boolean isConnectable(Direction face) {
        return true;
    }

    @Override
    public boolean canInputFrom(Direction face) {
        return true;
    }

    @Override
    public boolean canOutputTo(Direction face) {
        return true;
    }

    @Override
    public void setSuction(Aspect aspect, int amount) {
        // The suction is fixed.
    }

    @Override
    public Aspect getSuctionType(Direction face) {
        // Any aspect.
        return null;
    }

    @Override
    public int getSuctionAmount(Direction face) {
        return 8;
    }

    @Override
    public int getMinimumSuction() {
        return 1;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        // What the network gives is exactly what the taker receives.
        return extract(aspect, amount, false);
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        return insert(aspect, amount, false);
    }

    @Override
    public Aspect getEssentiaType(Direction face) {
        // Offers what the transport on that side asks for, if stored; else the most plentiful
        // essentia.
        if (level != null && level.getBlockEntity(worldPosition.relative(face)) instanceof IEssentiaTransport t) {
            Aspect wanted = t.getSuctionType(face.getOpposite());
            if (wanted != null && amountInNetwork(wanted) > 0) return wanted;
        }
        return mostStored();
    }

    @Override
    public int getEssentiaAmount(Direction face) {
        Aspect a = getEssentiaType(face);
        return a == null ? 0 : (int) Math.min(Integer.MAX_VALUE, amountInNetwork(a));
    }

    @Nullable
    Aspect mostStored() {
        var grid = getMainNode().getGrid();
        if (grid == null || !getMainNode().isActive()) return null;
        Aspect best = null;
        long most = 0;
        for (var e : grid.getStorageService().getCachedInventory()) {
            if (e.getKey() instanceof EssentiaKey k && e.getLongValue() > most) {
                most = e.getLongValue();
                best = k.getAspect();
            }
        }
        return best;
    }

    @Override
    public void serverTick() {
        super.serverTick();
        // Pulls what each neighbouring transport offers, one essentia per side and tick, as far as
        // the network takes it. As between tubes, essentia only moves toward the higher suction, so
        // a tube feeding a jar (or another provider) is left alone.
        for (Direction side : Direction.values()) {
            if (!(level.getBlockEntity(worldPosition.relative(side)) instanceof IEssentiaTransport t)) continue;
            Direction back = side.getOpposite();
            if (!t.canOutputTo(back) || t.getEssentiaAmount(back) <= 0 || t.getSuctionAmount(back) >= 8
                    || t.getMinimumSuction() > 8) continue;
            Aspect a = t.getEssentiaType(back);
            if (a == null || insert(a, 1, true) < 1) continue;
            int took = t.takeEssentia(a, 1, back);
            if (took > 0) insert(a, took, false);
        }
    }
}
