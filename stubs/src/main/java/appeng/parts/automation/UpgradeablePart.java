// Stand-in for AE2's UpgradeablePart: only the members this mod calls.
package appeng.parts.automation;

import appeng.api.parts.IPartItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigManagerBuilder;
import appeng.parts.AEBasePart;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** A part with an upgrade inventory (card limits from Upgrades) and a config manager. */
public abstract class UpgradeablePart extends AEBasePart implements IUpgradeableObject {
    private final IUpgradeInventory upgrades;
    private final IConfigManager config;

    public UpgradeablePart(IPartItem<?> partItem) {
        super(partItem);
        upgrades = UpgradeInventories.forMachine(partItem.asItem(), getUpgradeSlots(), this::onUpgradesChanged);
        IConfigManagerBuilder builder = IConfigManager.builder(this::onSettingChanged);
        registerSettings(builder);
        config = builder.build();
    }

    protected int getUpgradeSlots() { return 4; }
    protected void registerSettings(IConfigManagerBuilder builder) { }
    protected void onSettingChanged() { saveChanges(); }
    private void onUpgradesChanged() { if (getHost() != null) upgradesChanged(); }
    public void upgradesChanged() { }

    public IConfigManager getConfigManager() { return config; }

    @Override
    public IUpgradeInventory getUpgrades() { return upgrades; }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        config.readFromNBT(data, registries);
        upgrades.readFromNBT(data, "upgrades", registries);
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        config.writeToNBT(data, registries);
        upgrades.writeToNBT(data, "upgrades", registries);
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
        super.addAdditionalDrops(drops, wrenched);
        for (var card : upgrades) drops.add(card.copy());
    }

    @Override
    public void clearContent() {
        super.clearContent();
        upgrades.clear();
    }
}
