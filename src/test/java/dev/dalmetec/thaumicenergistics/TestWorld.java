package dev.dalmetec.thaumicenergistics;

import appeng.api.config.Actionable;
import appeng.api.networking.PlainGrid;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.api.parts.PartHelper;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.StorageCell;
import appeng.parts.AEBasePart;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.me.EssentiaStorageType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.HostLauncher;
import thaumcraft.api.aspects.Aspect;

/**
 * Plays the host for the tests: the booted mod, a server level with one player (also the client's
 * player, since one process plays both sides), and a powered grid with a 64k essentia cell mounted.
 */
public class TestWorld {
    public final HostLauncher host = HostLauncher.boot();
    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(level);
    public final PlainGrid grid = new PlainGrid();
    public final ItemStack cell = new ItemStack(ThaumicEnergistics.CELLS.get(EssentiaStorageType.TYPE_64K).get());
    public final StorageCell cellInv = StorageCells.getCellInventory(cell, null);

    public TestWorld() {
        level.getServer().getPlayerList().placeNewPlayer(player);
        Minecraft.getInstance().player = player;
        grid.setPowerCapacity(1_000_000);
        grid.getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
        grid.getStorageService().addGlobalStorageProvider(mounts -> mounts.mount(cellInv, 0));
    }

    public MEStorage network() { return grid.getStorageService().getInventory(); }

    public long stored(Aspect aspect) { return grid.getStorageService().getCachedInventory().get(EssentiaKey.of(aspect)); }

    public void put(Aspect aspect, long amount) { network().insert(EssentiaKey.of(aspect), amount, Actionable.MODULATE, null); }

    /** Places a part on a cable bus at {@code pos} and puts its node on the grid. */
    public <T extends IPart> T part(IPartItem<T> item, BlockPos pos, Direction side) {
        T part = PartHelper.setPart(level, pos, side, player, item);
        grid.join(((AEBasePart) part).getMainNode());
        return part;
    }

    /** {@code n} game ticks: the level's clock and the grid's tickers. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) { level.tickTime(); grid.tick(); }
    }
}
