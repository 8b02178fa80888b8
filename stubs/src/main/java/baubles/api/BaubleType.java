// Stand-in for Baubles' BaubleType: which bauble slots (0 amulet, 1-2 rings, 3 belt) an item may be worn in.
package baubles.api;

public enum BaubleType {
    TRINKET(0, 1, 2, 3);

    private final int[] slots;

    BaubleType(int... slots) { this.slots = slots; }

    public boolean hasSlot(int slot) {
        for (int s : slots) if (s == slot) return true;
        return false;
    }
}
