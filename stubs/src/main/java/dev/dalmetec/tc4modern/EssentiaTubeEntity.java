// Stand-in for TC4 Modern's essentia tube: holds a little of one aspect, open on all sides; its suction is
// what its neighbours set. No flow simulation: neighbours take and add through the transport calls.
package dev.dalmetec.tc4modern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;

public class EssentiaTubeEntity extends BlockEntity implements IEssentiaTransport {
    static final int CAPACITY = 8;
    Aspect essentia, suctionType;
    int amount, suction;

    public EssentiaTubeEntity(BlockPos pos, BlockState state) {
        super(Content.TUBE_TYPE, pos, state);
    }

    @Override public boolean isConnectable(Direction face) { return true; }
    @Override public boolean canInputFrom(Direction face) { return true; }
    @Override public boolean canOutputTo(Direction face) { return true; }
    @Override public void setSuction(Aspect aspect, int amount) { suctionType = aspect; suction = amount; }
    @Override public Aspect getSuctionType(Direction face) { return suctionType; }
    @Override public int getSuctionAmount(Direction face) { return suction; }
    @Override public int getMinimumSuction() { return 0; }
    @Override public Aspect getEssentiaType(Direction face) { return essentia; }
    @Override public int getEssentiaAmount(Direction face) { return amount; }

    @Override
    public int takeEssentia(Aspect aspect, int n, Direction face) {
        if (aspect != essentia || n <= 0) return 0;
        int got = Math.min(n, amount);
        amount -= got;
        if (amount == 0) essentia = null;
        setChanged();
        return got;
    }

    @Override
    public int addEssentia(Aspect aspect, int n, Direction face) {
        if (n <= 0 || essentia != null && essentia != aspect) return 0;
        int put = Math.min(n, CAPACITY - amount);
        if (put > 0) { essentia = aspect; amount += put; setChanged(); }
        return put;
    }
}
