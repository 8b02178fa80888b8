// Stand-in for Thaumcraft 4's ResearchPage: a text or recipe page of a research entry.
package thaumcraft.api.research;

public class ResearchPage {
    public enum PageType { TEXT, TEXT_CONCEALED, NORMAL_CRAFTING, ARCANE_CRAFTING, CRUCIBLE_CRAFTING, INFUSION_CRAFTING }

    public PageType type = PageType.TEXT;
    /** The translation key of the page's text; empty on recipe pages. */
    public final String text;
    public String recipeKey;

    public ResearchPage(String text) { this.text = text; }

    public ResearchPage(String research, String text) {
        this.type = PageType.TEXT_CONCEALED;
        this.text = text;
    }
}
