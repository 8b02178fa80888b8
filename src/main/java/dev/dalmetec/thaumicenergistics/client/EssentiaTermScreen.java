/*
 * Shows a searchable, sortable grid of essentia aspects taken from menu.entries, nine columns by
 * four rows, and turns clicks, drags, wheel and keys into scroll changes or numbered actions
 * passed to menu.send. refresh rebuilds the filtered, sorted view list and the scroll limit.
 * renderBg reruns refresh whenever menu.version differs from the version last seen, so menu
 * updates show on the next frame. widgetAt maps the cursor to an index in that same view, and the
 * labels, tooltips and clicks all read view and scroll together, so they always agree on which
 * aspect sits in which cell.
 */
package dev.dalmetec.thaumicenergistics.client;

import appeng.client.gui.me.common.StackSizeRenderer;
import appeng.core.AEConfig;
import appeng.core.localization.ButtonToolTips;
import appeng.util.ReadableNumberConverter;

import com.mojang.blaze3d.platform.InputConstants;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.menu.EssentiaTermMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

public class EssentiaTermScreen extends AbstractContainerScreen<EssentiaTermMenu> {
    static final ResourceLocation BG = ThaumicEnergistics.id("textures/gui/essentia.terminal.png");
    /**
     * Button sheet: the 16×16 cell at (240,240) is drawn under every button icon as its frame.
     */
    static final ResourceLocation STATES = ThaumicEnergistics.id("textures/gui/ae2_states.png");
    static final ResourceLocation SCROLLER = ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");
    static final ResourceLocation SCROLLER_OFF = ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller_disabled");
    /**
     * Scroll bar column, relative to the GUI origin: the 15-pixel thumb travels 55 pixels of the
     * 70-pixel track.
     */
    static final int SCROLL_X = 175;
    static final int SCROLL_Y = 18;
    static final int SCROLL_H = 70;

    EditBox search;
    /**
     * Entries currently shown, after filtering and sorting; indices from widgetAt point into this
     * list, not into menu.entries.
     */
    final List<EssentiaTermMenu.Entry> view = new ArrayList<>();
    /**
     * Compared with menu.version on every background pass; a mismatch triggers refresh.
     */
    int seenVersion = -1;
    /**
     * Measured in rows of nine, kept within 0..maxScroll.
     */
    int scroll;
    int maxScroll;
    /**
     * Kept outside the box because init runs again on resize, and init copies this text back into
     * the new box.
     */
    String term = "";
    /**
     * Set by a press on the scroll track and cleared by any mouse release.
     */
    boolean dragging;

    public EssentiaTermScreen(EssentiaTermMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 195;
        imageHeight = 204;
    }

    @Override
    protected void init() {
        super.init();
        search = new EditBox(font, leftPos + 98, topPos + 6, 69, 10, Component.empty());
        search.setBordered(false);
        search.setMaxLength(14);
        search.setTextColor(0xFFFFFF);
        // The text is restored before the responder is attached, so it causes no refresh; the
        // explicit refresh below builds the view once.
        search.setValue(term);
        search.setResponder(s -> {
            // Stored trimmed and lowercased for matching in refresh.
            term = s.trim().toLowerCase();
            refresh();
        });
        addWidget(search);
        refresh();
    }

    void refresh() {
        view.clear();
        for (EssentiaTermMenu.Entry e : menu.entries) {
            Aspect a = e.getAspect();
            // An entry is dropped when craftable view is on and it can't be crafted, when stored
            // view is on and its amount is zero or less, or when a search term is set and it
            // matches neither the lowercased aspect name nor the tag. Any other view mode keeps
            // everything that passes the search.
            if (menu.viewMode == EssentiaTermMenu.VIEW_CRAFTABLE && !e.craftable()
                    || menu.viewMode == EssentiaTermMenu.VIEW_STORED && e.amount() <= 0
                    || !term.isEmpty() && !a.getName().toLowerCase().contains(term) && !a.getTag().contains(term)) {
                continue;
            }
            view.add(e);
        }
        Comparator<EssentiaTermMenu.Entry> byName = Comparator.comparing(e -> e.getAspect().getName());
        // SORT_AMOUNT orders by stored amount, largest first, and breaks ties by name. Every other
        // mode sorts by name only.
        view.sort(menu.sortMode == EssentiaTermMenu.SORT_AMOUNT ? Comparator.<EssentiaTermMenu.Entry>comparingLong(e -> -e.amount()).thenComparing(byName) : byName);
        // Only rows beyond the first four need scrolling: 40 entries give ceil((40 - 36) / 9) = 1,
        // and 36 or fewer give 0.
        maxScroll = Math.max(0, (int) Math.ceil(Math.max(0, view.size() - 36) / 9d));
        // Pulls scroll back when the list shrinks, so the grid never starts past its last row.
        scroll = Math.min(scroll, maxScroll);
        seenVersion = menu.version;
    }

    @Nullable
    EssentiaTermMenu.Entry selectedEntry() {
        for (EssentiaTermMenu.Entry e : menu.entries) {
            if (e.getAspect() == menu.selected) return e;
        }
        return null;
    }

    int widgetAt(double mx, double my) {
        // The grid starts 7 pixels in and 17 down, with 18-pixel cells. A cursor at (leftPos+50,
        // topPos+40) gives x=43 and y=23, so row 1 and column 2: index 9 + 2 + scroll*9. Empty
        // cells past the end of view return -1.
        int x = (int) mx - leftPos - 7;
        int y = (int) my - topPos - 17;
        if (x < 0 || y < 0 || x >= 162 || y >= 72) return -1;
        int i = (y / 18) * 9 + x / 18 + scroll * 9;
        return i < view.size() ? i : -1;
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partial, int mx, int my) {
        // The view is rebuilt lazily here, before anything reads it this frame.
        if (seenVersion != menu.version) refresh();
        gui.blit(BG, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        // Sort icon at u=16 for amount sort, else u=0; the view icon picks u=48 for craftable, u=0
        // for stored and u=32 for the remaining mode.
        button(gui, -18, 9, menu.sortMode == EssentiaTermMenu.SORT_AMOUNT ? 16 : 0, 64);
        button(gui, -18, 29, menu.viewMode == EssentiaTermMenu.VIEW_CRAFTABLE ? 48 : menu.viewMode == EssentiaTermMenu.VIEW_STORED ? 0 : 32, 16);
        // The thumb offset scales scroll onto the 55-pixel travel: scroll 1 of maxScroll 4 gives
        // 13.
        int thumb = maxScroll == 0 ? 0 : 55 * scroll / maxScroll;
        gui.blitSprite(maxScroll == 0 ? SCROLLER_OFF : SCROLLER, leftPos + SCROLL_X, topPos + SCROLL_Y + thumb, 12, 15);
        search.render(gui, mx, my, partial);
    }

    /**
     * Draws the shared button frame first, then the 16×16 icon from (u, v) over it, at an offset
     * from the GUI origin.
     */
    void button(GuiGraphics gui, int x, int y, int u, int v) {
        gui.blit(STATES, leftPos + x, topPos + y, 240, 240, 16, 16);
        gui.blit(STATES, leftPos + x, topPos + y, u, v, 16, 16);
    }

    // Render counters.
    public static int renders;
    /**
     * Both counters only increase: renders once per renderLabels call, largeLabels once per
     * visible cell drawn in large-font mode.
     */
    public static int largeLabels;

    @Override
    protected void renderLabels(GuiGraphics gui, int mx, int my) {
        gui.drawString(font, title, 7, 6, 0x404040, false);
        renders++;
        // selection pulse, one step every 45ms
        long t = System.currentTimeMillis() / 45L;
        // t % 30 minus 15 runs from -15 to 14, so pulse falls from 15 to 0 and climbs back to 14,
        // a full cycle every 30 steps (1350 ms).
        int pulse = Math.abs(Math.abs((int) (t % 30L)) - 15);
        // Walks the 36 visible cells, starting at row scroll, and stops at the end of view.
        for (int w = 0; w < 36; w++) {
            int i = w + scroll * 9;
            if (i >= view.size()) break;
            EssentiaTermMenu.Entry e = view.get(i);
            Aspect a = e.getAspect();
            int x = 7 + (w % 9) * 18;
            int y = 17 + (w / 9) * 18;
            if (a == menu.selected) {
                // Alpha runs from 32 at pulse 15 up to 112 at pulse 0, tinting the cell with the
                // aspect's own RGB colour.
                int alpha = 112 - 80 * pulse / 15;
                gui.fill(x, y, x + 18, y + 18, (alpha << 24) | (a.getColor() & 0xFFFFFF));
                gui.renderOutline(x, y, 18, 18, 0xFF00FFFF);
            }
            // The icon is inset one pixel inside its 18-pixel cell.
            CellWorkbenchScreen.drawAspect(gui, a, x + 1, y + 1);

            // In craftable view the stored amount is hidden.
            boolean hide = menu.viewMode == EssentiaTermMenu.VIEW_CRAFTABLE;
            if (AEConfig.instance().isUseLargeFonts()) {
                largeLabels++;
                // Large-font path: AE2's label with a three-character number, used only when an
                // amount is shown.
                if (e.amount() > 0 && !hide) {
                    // count badge through AE2's stack-size renderer, plus a small "+" when craftable
                    StackSizeRenderer.renderSizeLabel(gui, font, x + 1, y + 1,
                            ReadableNumberConverter.format(e.amount(), 3), true);
                    if (e.craftable()) {
                        StackSizeRenderer.renderSizeLabel(gui, font, x - 10, y - 10, "+", false);
                    }
                } else if (e.craftable()) {
                    // craftable-only badge
                    StackSizeRenderer.renderSizeLabel(gui, font, x + 1, y + 1, "+", true);
                }
            } else if (e.amount() > 0 && !hide || e.craftable()) {
                String text = e.amount() > 0 && !hide
                        ? ReadableNumberConverter.format(e.amount(), 4)
                        // localized craft label
                        : Component.translatable("thaumicenergistics.gui.craft").getString();
                gui.pose().pushPose();
                // Z 300 lifts the text above the icons. At half scale, coordinates are doubled and
                // the text width is subtracted, so the label's right edge lands at x+17 in GUI
                // pixels.
                gui.pose().translate(0, 0, 300);
                gui.pose().scale(0.5f, 0.5f, 1);
                gui.drawString(font, text, (x + 17) * 2 - font.width(text), (y + 13) * 2,
                        0xFFFFFF, true);
                gui.pose().popPose();
            }
        }
        // The selected aspect's name and amount go below the grid.
        EssentiaTermMenu.Entry sel = selectedEntry();
        if (sel != null) {
            gui.drawString(font, Component.translatable("thaumicenergistics.gui.selected.aspect").getString()
                    + ": " + sel.getAspect().getName(), 45, 91, 0x404040, false);
            gui.drawString(font, Component.translatable("thaumicenergistics.gui.selected.amount").getString()
                    + ": " + sel.amount(), 45, 101, 0x404040, false);
        }
    }

    @Override
    public void render(GuiGraphics gui, int mx, int my, float partial) {
        super.render(gui, mx, my, partial);
        int i = widgetAt(mx, my);
        // Aspect tooltips appear only with an empty cursor; otherwise the sort button, then the
        // view button, then vanilla's slot tooltip are checked in that order.
        if (i >= 0 && menu.getCarried().isEmpty()) {
            EssentiaTermMenu.Entry e = view.get(i);
            Aspect a = e.getAspect();
            ArrayList<net.minecraft.network.chat.Component> lines = new ArrayList<>();
            lines.add(Component.literal(a.getName()));
            lines.add(Component.literal(a.getLocalizedDescription()).withStyle(ChatFormatting.GRAY));
            if (e.amount() > 0) {
                // The amount uses thousands separators: 12345 shows as "12,345".
                lines.add(Component.literal(String.format("%,d", e.amount())).withStyle(ChatFormatting.GRAY));
            }
            if (e.craftable()) {
                lines.add(ButtonToolTips.Craftable.text().withStyle(ChatFormatting.DARK_GRAY));
            }
            gui.renderComponentTooltip(font, lines, mx, my);
        } else if (over(mx, my, -18, 9)) {
            gui.renderComponentTooltip(font, List.of(
                    ButtonToolTips.SortBy.text(),
                    (menu.sortMode == EssentiaTermMenu.SORT_AMOUNT ? ButtonToolTips.NumberOfItems : ButtonToolTips.ItemName)
                            .text().withStyle(ChatFormatting.GRAY)), mx, my);
        } else if (over(mx, my, -18, 29)) {
            gui.renderComponentTooltip(font, List.of(
                    ButtonToolTips.View.text(),
                    (menu.viewMode == EssentiaTermMenu.VIEW_CRAFTABLE ? ButtonToolTips.Craftable
                            : menu.viewMode == EssentiaTermMenu.VIEW_STORED ? ButtonToolTips.StoredItems : ButtonToolTips.StoredCraftable)
                            .text().withStyle(ChatFormatting.GRAY)), mx, my);
        } else {
            renderTooltip(gui, mx, my);
        }
    }

    boolean over(double mx, double my, int x, int y) {
        // Tests a 16×16 box relative to the GUI origin; the negative x used for the buttons places
        // them left of the texture.
        return mx >= leftPos + x && mx < leftPos + x + 16 && my >= topPos + y && my < topPos + y + 16;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int i = widgetAt(mx, my);
        if (i >= 0) {
            EssentiaTermMenu.Entry e = view.get(i);
            Aspect a = e.getAspect();
            if (!menu.getCarried().isEmpty()) {
                // something on the cursor: send it with the clicked aspect
                menu.send(1, a, false);
            } else {
                boolean craftView = menu.viewMode == EssentiaTermMenu.VIEW_CRAFTABLE;
                // Craft on middle-click, in craftable view, or on left-click with nothing stored;
                // otherwise toggle the selection.
                if (button != InputConstants.MOUSE_BUTTON_RIGHT && e.craftable()
                        && (craftView || button == InputConstants.MOUSE_BUTTON_MIDDLE
                        || button == InputConstants.MOUSE_BUTTON_LEFT && e.amount() == 0)) {
                    // A right click never crafts. With a craftable entry, a left click crafts only
                    // at amount 0 or in craftable view: at amount 5 in another view it toggles the
                    // selection instead.
                    menu.send(2, a, false);
                } else {
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    // Clicking the already selected aspect sends null, which clears the selection.
                    menu.send(0, a == menu.selected ? null : a, false);
                }
            }
            // Grid clicks are always consumed, even on held-item sends, so they never reach the
            // slots below.
            return true;
        }
        if (mx >= search.getX() && mx < search.getX() + search.getWidth()
                && my >= search.getY() && my < search.getY() + search.getHeight()) {
            if (button == InputConstants.MOUSE_BUTTON_RIGHT) {
                // A right click on the box clears its text before focusing it.
                search.setValue("");
            }
            search.setFocused(true);
            setFocused(search);
            return true;
        }
        // Any click outside the grid and box drops search focus.
        search.setFocused(false);
        // A middle click on either button is skipped and falls through to the checks below;
        // actions 3 and 4 pass true when the button was right-clicked.
        if (over(mx, my, -18, 9) && button != InputConstants.MOUSE_BUTTON_MIDDLE) {
            playClickSound();
            menu.send(3, null, button == InputConstants.MOUSE_BUTTON_RIGHT);
            return true;
        }
        if (over(mx, my, -18, 29) && button != InputConstants.MOUSE_BUTTON_MIDDLE) {
            playClickSound();
            menu.send(4, null, button == InputConstants.MOUSE_BUTTON_RIGHT);
            return true;
        }
        // A press anywhere on the track jumps the thumb there and starts a drag.
        if (mx >= leftPos + SCROLL_X && mx < leftPos + SCROLL_X + 12
                && my >= topPos + SCROLL_Y && my < topPos + SCROLL_Y + SCROLL_H) {
            dragging = true;
            drag(my);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    void playClickSound() {
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    void drag(double my) {
        if (maxScroll > 0) {
            // Centres the 15-pixel thumb on the cursor: with maxScroll 4, a cursor 35 pixels below
            // the track top gives (35 - 7.5) / 55 * 4 = 2.
            scroll = Math.max(0, Math.min(maxScroll, (int) Math.round(
                    (my - topPos - SCROLL_Y - 7.5) / (SCROLL_H - 15f) * maxScroll)));
        }
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging) {
            drag(my);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Any button release ends the drag, whichever button started it.
        dragging = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Wheel input right of the GUI, or with Shift held, goes to the parent handler.
        if (mx > leftPos + 195 || Screen.hasShiftDown()) {
            return super.mouseScrolled(mx, my, sx, sy);
        }
        // One row per notch: a positive sy (wheel up) lowers scroll, clamped to 0..maxScroll.
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(sy)));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (search.isFocused()) {
            // Escape only unfocuses the box, so the screen stays open.
            if (key == InputConstants.KEY_ESCAPE) {
                search.setFocused(false);
                return true;
            }
            // While the box can take input every key is swallowed, so letters don't trigger
            // inventory shortcuts such as closing the screen.
            if (search.keyPressed(key, scan, mods) || search.canConsumeInput()) return true;
        }
        // Home, End and the arrow keys scroll when the search box is unfocused or declined the
        // key.
        if (key == InputConstants.KEY_HOME) { scroll = 0; return true; }
        if (key == InputConstants.KEY_END) { scroll = maxScroll; return true; }
        if (key == InputConstants.KEY_UP) { scroll = Math.max(0, scroll - 1); return true; }
        if (key == InputConstants.KEY_DOWN) { scroll = Math.min(maxScroll, scroll + 1); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Typed characters go to the search box only while it has focus.
        if (search.isFocused() && search.charTyped(c, mods)) {
            return true;
        }
        return super.charTyped(c, mods);
    }
}
