/*
 * Draws every view of the anchor waypoint screen each frame: the list of anchors, the access list,
 * the marker editor and the delete confirmation. extractRenderState picks one view body by the
 * current view, then draws the navigation buttons, then a single tooltip. Each button draws itself
 * and, if the cursor is over it, records its label in pendingHoverLabel. That label is drawn last,
 * so it stays on top of every button. Layout positions, scroll offsets and the current selection
 * come from the base class and the menu model; this class only reads them.
 */
package eu.rennerel.attunedanchors.client.screen;

import static eu.rennerel.attunedanchors.client.screen.AnchorWaypointStyle.*;

import eu.rennerel.attunedanchors.client.ClientAnchorStore;
import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

abstract class AnchorWaypointScreenRenderer extends AnchorWaypointScreenBase {
    protected AnchorWaypointScreenRenderer(@Nullable Screen parent, boolean singleAnchorEdit, @Nullable UUID initialSelectedId) {
        super(parent, singleAnchorEdit, initialSelectedId);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        pendingHoverLabel = null;
        graphics.centeredText(this.font, this.titleForView(), this.width / 2, 12, this.view == View.MAIN ? TITLE_COLOR : PRIMARY_TEXT);
        switch (this.view) {
            case MAIN -> this.renderMain(graphics, mouseX, mouseY);
            case USERS -> this.renderUsers(graphics, mouseX, mouseY);
            case EDIT -> this.renderEdit(graphics, mouseX, mouseY);
            case CONFIRM_DELETE -> this.renderConfirmDelete(graphics, mouseX, mouseY);
            default -> {
            }
        }
        this.renderNavigationButtons(graphics, mouseX, mouseY);
        this.renderPendingHoverLabel(graphics);
    }

    private void renderNavigationButtons(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Home is hidden on the main list, where it would lead nowhere. It is also hidden in
        // single-anchor edit mode. Close is always drawn, 8 px in from the top-right corner: x =
        // width - 20 - 8.
        if (this.view != View.MAIN && !this.singleAnchorEdit) {
            this.renderNavButton(graphics, mouseX, mouseY, 8, 8, NAV_TINT, this.homeIcon(), "Home");
        }
        this.renderNavButton(graphics, mouseX, mouseY, this.width - NAV_BUTTON - 8, 8, NAV_TINT, this.closeIcon(), "Close");
    }

    private void renderMain(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        var list = this.entries();
        // With no entries, a message is drawn in place of the list and no rows are laid out.
        if (list.isEmpty()) {
            graphics.centeredText(this.font, Component.literal("No synced waypoints."), this.width / 2, 48, MUTED_TEXT);
            return;
        }
        int y = this.listY;
        // Header rows advance y by 14 px and entry rows by 26 + 6 = 32 px. So a header followed by
        // two entries ends 78 px below listY.
        for (var row : listRowsFor(list)) {
            if (row.isHeader()) {
                graphics.text(this.font, Component.literal(row.header()), this.listX, y + 2, row.headerColor());
                y += HEADER_HEIGHT;
                continue;
            }
            VisibleAnchorsPayload.Entry entry = row.entry();
            int controlsX = this.actionStartX(entry);
            // controlIndex grows only when a button is actually drawn, so the buttons shown pack
            // into consecutive slots with no gaps for hidden ones.
            int controlIndex = 0;
            graphics.fakeItem(markerStack(MarkerIcon.byId(entry.icon())), this.listX, y - 1);
            // Inactive entries draw their name in secondary grey instead of the marker colour.
            graphics.text(this.font, Component.literal(entry.name()), this.listX + ROW_HEIGHT - 4, y + 3, entry.active() ? MarkerColor.byId(entry.color()).argb() : SECONDARY_TEXT);
            // Active entries show the rounded distance to the player, for example 12.6 becomes
            // "13m". Inactive ones show their status text, drawn in the delete tint.
            String distance = entry.active() ? (Math.round(ClientAnchorStore.distanceToPlayer(entry)) + "m") : inactiveStatus(entry);
            // The text is right-aligned: it ends at controlsX - ACTION_BUTTON + 2, just left of
            // the button area, whatever its length.
            graphics.text(this.font, Component.literal(distance), controlsX - ACTION_BUTTON + 2 - this.font.width(distance), y + 3, entry.active() ? SECONDARY_TEXT : DELETE_TINT);
            this.renderHudToggleButton(graphics, mouseX, mouseY, entry, this.actionButtonX(controlsX, controlIndex++), y);
            if (entryAllowsTeleport(entry)) {
                this.renderActionButton(graphics, mouseX, mouseY, this.actionButtonX(controlsX, controlIndex++), y, TELEPORT_TINT, new ItemStack(Items.ENDER_PEARL), "Teleport");
            }
            if (showsAnchorManagementActions(entry)) {
                this.renderActionButton(graphics, mouseX, mouseY, this.actionButtonX(controlsX, controlIndex++), y, USERS_TINT, new ItemStack(Items.FIELD_MASONED_BANNER_PATTERN), "Users");
            }
            if (ClientAnchorStore.canEditMarkers()) {
                this.renderActionButton(graphics, mouseX, mouseY, this.actionButtonX(controlsX, controlIndex++), y, EDIT_TINT, new ItemStack(Items.GUSTER_BANNER_PATTERN), "Edit");
            }
            if (showsAnchorManagementActions(entry)) {
                // Delete is always the last possible slot, so the index is used without being
                // incremented.
                this.renderActionButton(graphics, mouseX, mouseY, this.actionButtonX(controlsX, controlIndex), y, DELETE_TINT, this.deleteIcon(), "Delete");
            }
            y += ROW_HEIGHT + ROW_GAP;
        }
    }

    private void renderHudToggleButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY, VisibleAnchorsPayload.Entry entry, int x, int y) {
        // An inactive anchor cannot be toggled. It shows a barrier with its status as the tooltip.
        if (!entry.active()) {
            this.renderActionButton(graphics, mouseX, mouseY, x, y, NAV_TINT, new ItemStack(Items.BARRIER), inactiveStatus(entry));
            return;
        }
        boolean visible = ClientAnchorStore.isHudVisible(entry);
        // The tooltip names what a click would do, not the current state: "Hide from HUD" when
        // visible, "Show on HUD" when hidden.
        this.renderActionButton(
            graphics,
            mouseX,
            mouseY,
            x,
            y,
            visible ? SAVE_TINT : NAV_TINT,
            new ItemStack(visible ? Items.SPYGLASS : Items.GRAY_DYE),
            visible ? "Hide from HUD" : "Show on HUD"
        );
    }

    /**
     * Draws a 26 px square button. A 16 px item sits at offset 5, which centres it: (26 - 16) / 2
     * = 5.
     */
    private void renderActionButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int x, int y, int color, ItemStack stack, String label) {
        graphics.fill(x, y, x + ACTION_BUTTON, y + ACTION_BUTTON, color);
        // ORing 0x66000000 raises the alpha byte of the tint to darken the 3 px bottom edge. For
        // example, 0x55343A46 | 0x66000000 = 0x77343A46.
        graphics.fill(x, y + ACTION_BUTTON - 3, x + ACTION_BUTTON, y + ACTION_BUTTON, color | 0x66000000);
        graphics.fakeItem(stack, x + 5, y + 5);
        this.scheduleHoverLabel(mouseX, mouseY, x, y, ACTION_BUTTON, ACTION_BUTTON, label);
    }

    private void renderNavButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int x, int y, int color, ItemStack stack, String label) {
        graphics.fill(x, y, x + NAV_BUTTON, y + NAV_BUTTON, color);
        graphics.fill(x, y + NAV_BUTTON - 3, x + NAV_BUTTON, y + NAV_BUTTON, color | 0x66000000);
        // The push/pop pair keeps the 0.75 scale and the translation from affecting anything drawn
        // afterwards. The scale shrinks the 16 px item to 12 px inside the 20 px button.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x + navIconInset(), y + navIconInset());
        graphics.pose().scale(0.75F);
        graphics.fakeItem(stack, 0, 0);
        graphics.pose().popMatrix();
        this.scheduleHoverLabel(mouseX, mouseY, x, y, NAV_BUTTON, NAV_BUTTON, label);
    }

    private ItemStack deleteIcon() {
        return new ItemStack(Items.CREEPER_BANNER_PATTERN);
    }

    private ItemStack homeIcon() {
        return new ItemStack(Items.RED_BED);
    }

    private ItemStack closeIcon() {
        return new ItemStack(Items.PALE_OAK_DOOR);
    }

    private void renderUsers(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        VisibleAnchorsPayload.Entry entry = this.selected();
        // Without a selected anchor, only the title is drawn.
        if (entry == null) {
            return;
        }
        graphics.text(this.font, Component.literal(entry.name()), this.listX, this.listY, MarkerColor.byId(entry.color()).argb());
        // Even when the screen is open, the access list is replaced by a notice whenever
        // showsAnchorManagementActions rejects the entry.
        if (!showsAnchorManagementActions(entry)) {
            graphics.text(this.font, Component.literal("Access management is only available near the anchor."), this.listX, this.listY + 30, SECONDARY_TEXT);
            return;
        }
        if (entry.users().isEmpty()) {
            graphics.text(this.font, Component.literal(emptyAccessLabel(entry)), this.listX, this.listY + 30, SECONDARY_TEXT);
            return;
        }
        for (AnchorWaypointMenuModel.UserPlacement placement : this.visibleUserPlacements(entry)) {
            this.renderUserCell(graphics, placement);
            this.renderActionButton(graphics, mouseX, mouseY, placement.x(), placement.y(), DELETE_TINT, this.deleteIcon(), "Remove");
            // The name is clipped to the cell width minus the remove button and an 8 px margin.
            // Math.max keeps the width from going negative in very narrow cells.
            String name = this.font.plainSubstrByWidth(placement.user(), Math.max(0, placement.width() - ACTION_BUTTON - 8));
            graphics.text(this.font, Component.literal(name), placement.x() + ACTION_BUTTON + 6, placement.y() + 7, PRIMARY_TEXT);
        }
        // The range text and pager buttons appear only when there is more than one scroll
        // position.
        if (this.maxUserScroll(entry) > 0) {
            // first is 1-based and last is clamped to the list size. Example: userScroll 2, 3
            // columns, 9 per page, 20 users gives first = 7 and last = min(15, 20) = 15.
            int first = this.userScroll * this.userColumns() + 1;
            int last = Math.min(first + this.usersPerPage() - 1, this.sortedUsers(entry).size());
            String range = userRangeText(first, last, this.sortedUsers(entry).size());
            graphics.centeredText(this.font, Component.literal(range), this.width / 2, this.pagerY() + 7, SECONDARY_TEXT);
            this.renderTextActionButton(graphics, mouseX, mouseY, this.pagerPrevX(), this.pagerY(), previousPageLabel(), "Previous users");
            this.renderTextActionButton(graphics, mouseX, mouseY, this.pagerNextX(), this.pagerY(), nextPageLabel(), "Next users");
        }
    }

    private void renderEdit(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        VisibleAnchorsPayload.Entry entry = this.selected();
        if (entry == null) {
            return;
        }
        graphics.fakeItem(new ItemStack(Items.NAME_TAG), this.listX + 4, this.listY + 4);
        this.renderActionButton(graphics, mouseX, mouseY, this.editSaveX(), this.editActionY(), SAVE_TINT, new ItemStack(Items.EMERALD), "Save");
        if (showsAnchorManagementActions(entry)) {
            this.renderActionButton(graphics, mouseX, mouseY, this.editDeleteX(), this.editActionY(), DELETE_TINT, this.deleteIcon(), "Delete");
        }
        // The hovered choice is remembered during the loop and its tooltip is scheduled after it.
        AnchorWaypointMenuModel.ColorPlacement hoveredColor = null;
        for (AnchorWaypointMenuModel.ColorPlacement placement : this.colorPlacements()) {
            // A swatch counts as selected by reference equality with selectedColor.
            this.renderColorChoice(graphics, placement.color(), placement.x(), placement.y(), placement.color() == this.selectedColor);
            if (this.isHovered(mouseX, mouseY, placement.x(), placement.y(), COLOR_BUTTON, COLOR_BUTTON)) {
                hoveredColor = placement;
            }
        }
        if (hoveredColor != null) {
            this.scheduleHoverLabel(mouseX, mouseY, hoveredColor.x(), hoveredColor.y(), COLOR_BUTTON, COLOR_BUTTON, hoveredColor.color().id());
        }
        AnchorWaypointMenuModel.CategoryPlacement hoveredCategory = null;
        for (AnchorWaypointMenuModel.CategoryPlacement placement : this.categoryPlacements()) {
            this.renderCategoryChoice(graphics, placement);
            if (this.isHovered(mouseX, mouseY, placement.x(), placement.y(), placement.width(), CATEGORY_BUTTON_HEIGHT)) {
                hoveredCategory = placement;
            }
        }
        if (hoveredCategory != null) {
            this.scheduleHoverLabel(mouseX, mouseY, hoveredCategory.x(), hoveredCategory.y(), hoveredCategory.width(), CATEGORY_BUTTON_HEIGHT, hoveredCategory.category().label());
        }
        AnchorWaypointMenuModel.IconPlacement hoveredIcon = null;
        for (AnchorWaypointMenuModel.IconPlacement placement : this.visibleIcons()) {
            MarkerIcon icon = placement.icon();
            int x = placement.x();
            int y = placement.y();
            // Icons are scaled to 0.75 inside their 18 px buttons, like the navigation buttons.
            // The push/pop pair keeps each icon's transform separate.
            graphics.pose().pushMatrix();
            graphics.pose().translate(x + iconInset(), y + iconInset());
            graphics.pose().scale(0.75F);
            graphics.fakeItem(markerStack(icon), 0, 0);
            graphics.pose().popMatrix();
            // The selected icon gets a 2 px frame in the currently chosen marker colour, inset 2
            // px from the button edge. It is drawn as four strips: top, bottom, left and right.
            if (icon == this.selectedIcon) {
                graphics.fill(x + 2, y + 2, x + ICON_BUTTON - 2, y + 4, this.selectedColor.argb());
                graphics.fill(x + 2, y + ICON_BUTTON - 4, x + ICON_BUTTON - 2, y + ICON_BUTTON - 2, this.selectedColor.argb());
                graphics.fill(x + 2, y + 2, x + 4, y + ICON_BUTTON - 2, this.selectedColor.argb());
                graphics.fill(x + ICON_BUTTON - 4, y + 2, x + ICON_BUTTON - 2, y + ICON_BUTTON - 2, this.selectedColor.argb());
            }
            if (this.isHovered(mouseX, mouseY, x, y, ICON_BUTTON, ICON_BUTTON)) {
                hoveredIcon = placement;
            }
        }
        if (hoveredIcon != null) {
            this.scheduleHoverLabel(mouseX, mouseY, hoveredIcon.x(), hoveredIcon.y(), ICON_BUTTON, ICON_BUTTON, hoveredIcon.icon().id());
        }
        if (this.maxIconScroll() > 0) {
            // Paging works the same way as the user pager. Rows are counted by iconColumns, and
            // the total is the size of the selected category's icon list.
            int first = this.iconScroll * this.iconColumns() + 1;
            List<MarkerIcon> iconsForCategory = iconsForCategory(this.selectedIconCategory);
            String range = iconRangeText(first, Math.min(first + this.iconsPerPage() - 1, iconsForCategory.size()), iconsForCategory.size());
            graphics.centeredText(this.font, Component.literal(range), this.width / 2, this.pagerY() + 7, SECONDARY_TEXT);
            this.renderTextActionButton(graphics, mouseX, mouseY, this.pagerPrevX(), this.pagerY(), previousPageLabel(), "Previous icons");
            this.renderTextActionButton(graphics, mouseX, mouseY, this.pagerNextX(), this.pagerY(), nextPageLabel(), "Next icons");
        }
    }

    private void renderConfirmDelete(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        VisibleAnchorsPayload.Entry entry = this.selected();
        if (entry == null) {
            return;
        }
        // Centres the text block vertically but never above y = 56, which keeps it clear of the
        // title. For example, a height of 240 gives 102, while a height of 120 gives 42, which is
        // raised to 56.
        int y = Math.max(56, this.height / 2 - 18);
        graphics.centeredText(this.font, Component.literal("Delete this anchor?"), this.width / 2, y, PRIMARY_TEXT);
        graphics.centeredText(this.font, Component.literal(entry.name()), this.width / 2, y + 16, MarkerColor.byId(entry.color()).argb());
        graphics.centeredText(this.font, Component.literal("This removes the structure and anchor record."), this.width / 2, y + 32, SECONDARY_TEXT);
        this.renderWideActionButton(graphics, mouseX, mouseY, this.confirmDeleteX(), this.confirmActionY(), DELETE_TINT, this.deleteIcon(), "Confirm");
        this.renderWideActionButton(graphics, mouseX, mouseY, this.cancelDeleteX(), this.confirmActionY(), NAV_TINT, new ItemStack(Items.BARRIER), "Cancel");
    }

    private void renderUserCell(GuiGraphicsExtractor graphics, AnchorWaypointMenuModel.UserPlacement placement) {
        int x = placement.x();
        int y = placement.y();
        int right = x + placement.width();
        // Cells are as tall as the action button, so the remove button fits exactly at the cell's
        // left end.
        int bottom = y + ACTION_BUTTON;
        graphics.fill(x, y, right, bottom, USER_TABLE_FILL);
        // A 1 px border is drawn along each of the four edges, over the translucent fill.
        graphics.fill(x, y, right, y + 1, USER_TABLE_BORDER);
        graphics.fill(x, bottom - 1, right, bottom, USER_TABLE_BORDER);
        graphics.fill(x, y, x + 1, bottom, USER_TABLE_BORDER);
        graphics.fill(right - 1, y, right, bottom, USER_TABLE_BORDER);
    }

    private void renderTextActionButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int x, int y, String label, String hover) {
        graphics.fill(x, y, x + ACTION_BUTTON, y + ACTION_BUTTON, NAV_TINT);
        // The bottom strip is NAV_TINT with its alpha raised, the same result as the OR used by
        // the other buttons.
        graphics.fill(x, y + ACTION_BUTTON - 3, x + ACTION_BUTTON, y + ACTION_BUTTON, 0x77343A46);
        // Centres the label horizontally in the 26 px square. A wider label gives a negative
        // offset and spills out evenly on both sides.
        int labelX = x + (ACTION_BUTTON - this.font.width(label)) / 2;
        graphics.text(this.font, Component.literal(label), labelX, y + 9, PRIMARY_TEXT);
        this.scheduleHoverLabel(mouseX, mouseY, x, y, ACTION_BUTTON, ACTION_BUTTON, hover);
    }

    private void renderWideActionButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int x, int y, int color, ItemStack stack, String label) {
        graphics.fill(x, y, x + CONFIRM_BUTTON_WIDTH, y + ACTION_BUTTON, color);
        graphics.fill(x, y + ACTION_BUTTON - 3, x + CONFIRM_BUTTON_WIDTH, y + ACTION_BUTTON, color | 0x66000000);
        graphics.fakeItem(stack, x + 5, y + 5);
        // Text starts at x + 25, after the icon, and is clipped to 92 - 28 = 64 px. The tooltip
        // still shows the full label.
        String text = this.font.plainSubstrByWidth(label, CONFIRM_BUTTON_WIDTH - 28);
        graphics.text(this.font, Component.literal(text), x + 25, y + 9, PRIMARY_TEXT);
        this.scheduleHoverLabel(mouseX, mouseY, x, y, CONFIRM_BUTTON_WIDTH, ACTION_BUTTON, label);
    }

    private void renderColorChoice(GuiGraphicsExtractor graphics, MarkerColor color, int x, int y, boolean selected) {
        // A dark frame 2 px inside the button surrounds the swatch, which is inset 4 px. Selection
        // adds a 2 px white outline on the outer edge, so selected and unselected choices keep the
        // same size.
        graphics.fill(x + 2, y + 2, x + COLOR_BUTTON - 2, y + COLOR_BUTTON - 2, 0xFF1A1A1A);
        graphics.fill(x + 4, y + 4, x + COLOR_BUTTON - 4, y + COLOR_BUTTON - 4, color.argb());
        if (selected) {
            graphics.fill(x, y, x + COLOR_BUTTON, y + 2, 0xFFFFFFFF);
            graphics.fill(x, y + COLOR_BUTTON - 2, x + COLOR_BUTTON, y + COLOR_BUTTON, 0xFFFFFFFF);
            graphics.fill(x, y, x + 2, y + COLOR_BUTTON, 0xFFFFFFFF);
            graphics.fill(x + COLOR_BUTTON - 2, y, x + COLOR_BUTTON, y + COLOR_BUTTON, 0xFFFFFFFF);
        }
    }

    private void renderCategoryChoice(GuiGraphicsExtractor graphics, AnchorWaypointMenuModel.CategoryPlacement placement) {
        // The selected category gets a bluish fill and primary text. The others use the navigation
        // tint and secondary text.
        int color = placement.category() == this.selectedIconCategory ? 0x665C7CFA : NAV_TINT;
        graphics.fill(placement.x(), placement.y(), placement.x() + placement.width(), placement.y() + CATEGORY_BUTTON_HEIGHT, color);
        graphics.fill(placement.x(), placement.y() + CATEGORY_BUTTON_HEIGHT - 2, placement.x() + placement.width(), placement.y() + CATEGORY_BUTTON_HEIGHT, color | 0x66000000);
        // The label is clipped to the button width minus 6 px: 3 px padding on each side.
        String label = this.font.plainSubstrByWidth(placement.category().label(), Math.max(0, placement.width() - 6));
        graphics.text(this.font, Component.literal(label), placement.x() + 3, placement.y() + 5, placement.category() == this.selectedIconCategory ? PRIMARY_TEXT : SECONDARY_TEXT);
    }

    private void scheduleHoverLabel(int mouseX, int mouseY, int x, int y, int width, int height, String label) {
        // Negative mouse coordinates never produce a tooltip, even over a control at the origin.
        if (mouseX < 0 || mouseY < 0 || !isHovered(mouseX, mouseY, x, y, width, height)) {
            return;
        }
        this.pendingHoverLabel = new HoverLabel(mouseX, mouseY, label);
    }

    private void renderPendingHoverLabel(GuiGraphicsExtractor graphics) {
        if (this.pendingHoverLabel == null) {
            return;
        }
        String label = this.pendingHoverLabel.label();
        // The box is the text width plus 4 px padding on each side.
        int width = this.font.width(label) + 8;
        // Placed 10 px right of the cursor, but pulled left to stay 4 px inside the screen.
        // Example: screen width 300, label width 60 (box 68), mouse x 280 gives min(290, 228) =
        // 228.
        int x = Math.min(this.pendingHoverLabel.mouseX() + 10, this.width - width - 4);
        // Sits 14 px above the cursor but never closer than 4 px to the top edge. The 13 px box
        // fits one line of text at y + 3.
        int y = Math.max(4, this.pendingHoverLabel.mouseY() - 14);
        graphics.fill(x, y, x + width, y + 13, 0xEE101318);
        graphics.text(this.font, Component.literal(label), x + 4, y + 3, PRIMARY_TEXT);
    }

}
