// Stand-in for AE2's ButtonToolTips: only the members this mod calls.
package appeng.core.localization;

public enum ButtonToolTips implements LocalizationEnum {
    Craftable, ItemName, NumberOfItems, SortBy, StoredCraftable, StoredItems, View;

    public String getTranslationKey() { return "gui.tooltips.ae2." + name(); }
}
