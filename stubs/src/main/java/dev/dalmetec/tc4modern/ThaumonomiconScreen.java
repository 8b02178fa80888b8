// Stand-in for TC4 Modern's Thaumonomicon screen: a shell that checks the tab and research page asked for;
// it draws nothing.
package dev.dalmetec.tc4modern;

import dev.dalmetec.tc4modern.api.TC4Addons;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;

public class ThaumonomiconScreen extends AbstractContainerScreen<ThaumonomiconMenu> {
    public ThaumonomiconScreen(ThaumonomiconMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {}

    // Shows a tab's research map centred on the given column and row.
    public void auditBrowser(String tab, int column, int row) {
        if (!ResearchCategories.researchCategories.containsKey(tab)) throw new IllegalArgumentException("No research tab " + tab);
    }

    // Opens a research entry on a page (reached by reflection from the audits).
    void auditOpen(ResearchItem research, int page) {
        if (research.getPages() == null || page < 0 || page >= research.getPages().length)
            throw new IllegalArgumentException("No page " + page + " in " + research.key);
    }

    // Why the research would show no icon in the book, or null when it has one. A stub showing
    // another research's icon (an icon alias) is judged by that research.
    public static String researchIconProblem(Minecraft mc, ResearchItem research) {
        String alias = TC4Addons.RESEARCH_ICON_ALIASES.get(research.key);
        ResearchItem r = alias == null ? research : ResearchCategories.getResearch(alias);
        if (r == null) return "icon alias to unknown research " + alias;
        if (r.icon_item != null) return r.icon_item.isEmpty() ? "empty icon item" : null;
        return r.icon_resource == null ? "no icon" : null;
    }
}
