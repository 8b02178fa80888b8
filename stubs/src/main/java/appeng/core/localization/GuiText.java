// Stand-in for AE2's GuiText: only the members this mod calls.
package appeng.core.localization;

public enum GuiText implements LocalizationEnum {
    Linked, Unlinked;

    public String getTranslationKey() { return "gui.ae2." + name(); }
}
