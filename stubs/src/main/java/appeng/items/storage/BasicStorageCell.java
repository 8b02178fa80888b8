// Stand-in for AE2's BasicStorageCell: only the members this mod calls.
package appeng.items.storage;

import appeng.api.stacks.AEKeyType;
import net.minecraft.world.item.Item;

/** A storage cell for one key type: {@code kilobytes} KiB, each stored type costing bytesPerType of them. */
public class BasicStorageCell extends Item {
    private final AEKeyType keyType;
    private final int kilobytes;

    public BasicStorageCell(Item.Properties properties, AEKeyType keyType, int kilobytes) {
        super(properties.stacksTo(1));
        this.keyType = keyType;
        this.kilobytes = kilobytes;
    }

    public AEKeyType getKeyType() { return keyType; }
    public int getBytes() { return kilobytes * 1024; }
    public int getBytesPerType() { return kilobytes * 8; }
    public int getTotalTypes() { return 63; }
    public double getIdleDrain() { return 0.5 * Math.max(1, kilobytes / 2.0); }
}
