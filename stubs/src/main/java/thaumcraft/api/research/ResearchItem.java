// Stand-in for Thaumcraft 4's ResearchItem: a research entry with position, cost, links and pages; of its flags
// only auto-unlock is kept.
package thaumcraft.api.research;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import thaumcraft.api.aspects.AspectList;

public class ResearchItem {
    public final String key;
    public final String category;
    public final AspectList tags;
    public final int displayColumn;
    public final int displayRow;
    private final int complexity;
    public final ItemStack icon_item;
    public final ResourceLocation icon_resource;
    public String[] parents;
    public String[] siblings;
    private ResearchPage[] pages;
    private boolean isAutoUnlock;

    private ResearchItem(String key, String category, AspectList tags, int col, int row, int complexity,
                         ItemStack item, ResourceLocation res) {
        this.key = key;
        this.category = category;
        this.tags = tags;
        this.displayColumn = col;
        this.displayRow = row;
        this.complexity = complexity;
        this.icon_item = item;
        this.icon_resource = res;
    }

    public ResearchItem(String key, String category, AspectList tags, int col, int row, int complexity, ItemStack icon) {
        this(key, category, tags, col, row, complexity, icon, null);
    }

    public ResearchItem(String key, String category, AspectList tags, int col, int row, int complexity, ResourceLocation icon) {
        this(key, category, tags, col, row, complexity, null, icon);
    }

    public ResearchItem registerResearchItem() {
        ResearchCategories.addResearch(this);
        return this;
    }

    public ResearchItem setPages(ResearchPage... pages) { this.pages = pages; return this; }
    public ResearchItem setParents(String... keys) { this.parents = keys; return this; }
    /**
     * Hidden parents are dropped in this stub, while Thaumcraft 4 keeps them in the item's
     * parentsHidden field.
     */
    public ResearchItem setParentsHidden(String... keys) { return this; }
    public ResearchItem setSiblings(String... keys) { this.siblings = keys; return this; }
    /**
     * This and the next four setters record nothing in this stub, whereas Thaumcraft 4 sets a
     * matching flag on the item for each of them.
     */
    public ResearchItem setSecondary() { return this; }
    public ResearchItem setRound() { return this; }
    public ResearchItem setHidden() { return this; }
    public ResearchItem setStub() { return this; }
    public ResearchItem setSpecial() { return this; }
    public ResearchItem setConcealed() { return this; }
    public ResearchItem setAutoUnlock() { isAutoUnlock = true; return this; }

    public boolean isAutoUnlock() { return isAutoUnlock; }
    public int getComplexity() { return complexity; }
    public ResearchPage[] getPages() { return pages; }
    // No language files are loaded here, so the translation keys stand for the texts.
    public String getName() { return "tc.research_name." + key; }
    public String getText() { return "tc.research_text." + key; }
}
