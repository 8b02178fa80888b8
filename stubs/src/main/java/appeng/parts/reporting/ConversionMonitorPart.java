// Stand-in for AE2's ConversionMonitorPart: only the members this mod calls.
package appeng.parts.reporting;

import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.parts.PartModel;
import net.minecraft.resources.ResourceLocation;

public class ConversionMonitorPart extends AbstractMonitorPart {
    private static final IPartModel OFF = new PartModel(ResourceLocation.fromNamespaceAndPath("ae2", "part/conversion_monitor_off"));
    private static final IPartModel ON = new PartModel(ResourceLocation.fromNamespaceAndPath("ae2", "part/conversion_monitor_on"));

    public ConversionMonitorPart(IPartItem<?> partItem) { super(partItem); }

    /**
     * This stub chooses only between on and off, while AE2 also has locked and has-channel model
     * variants.
     */
    @Override
    public IPartModel getStaticModels() { return isActive() ? ON : OFF; }
}
