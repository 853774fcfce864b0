/*
 * Holds the shared state and layout arithmetic for an anchor waypoint menu screen. The state
 * covers which view is showing (main list, users, edit, delete confirmation), which anchor is
 * selected, scroll offsets, and a draft of the edited name, color and icon. Pixel positions for
 * action buttons, pagers, user cells, category tabs, the icon grid and color swatches are all
 * derived from listX, listY, listWidth and the screen size, and those fields default to zero until
 * assigned. Anchor data is read from ClientAnchorStore on each call rather than kept here. View
 * switches through open or cancelDeleteConfirmation reset state and call init to rebuild the
 * widgets.
 */
package eu.rennerel.attunedanchors.client.screen;

import static eu.rennerel.attunedanchors.client.screen.AnchorWaypointStyle.*;

import eu.rennerel.attunedanchors.client.ClientAnchorStore;
import eu.rennerel.attunedanchors.client.MarkerIconStacks;
import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

abstract class AnchorWaypointScreenBase extends Screen {
    @Nullable
    protected final Screen parent;
    /**
     * When true, the screen starts in EDIT and showsAnchorManagementActions hides management
     * actions for every entry.
     */
    protected final boolean singleAnchorEdit;
    protected View view = View.MAIN;
    @Nullable
    protected UUID selectedId;
    @Nullable
    protected EditBox nameField;
    protected MarkerColor selectedColor = MarkerColor.GOLD;
    protected MarkerIcon selectedIcon = MarkerIcon.ANCHOR;
    protected int listX;
    protected int listY;
    protected int listWidth;
    /**
     * Measured in rows, not users: the first visible user index is userScroll times the column
     * count.
     */
    protected int userScroll;
    /**
     * Also measured in rows of the icon grid, scaled by iconColumns in visibleIcons.
     */
    protected int iconScroll;
    protected AnchorWaypointMenuModel.IconCategory selectedIconCategory = AnchorWaypointMenuModel.IconCategory.ALL;
    /**
     * View restored by cancelDeleteConfirmation; open resets it to MAIN.
     */
    protected View confirmReturnView = View.MAIN;
    /**
     * Anchor the draft belongs to; updateEditDraft reloads name, color and icon only when the
     * entry's id differs, so edits survive a re-init for the same anchor.
     */
    @Nullable
    protected UUID editDraftId;
    protected String editDraftName = "";
    @Nullable
    protected HoverLabel pendingHoverLabel;

    protected AnchorWaypointScreenBase(@Nullable final Screen parent, final boolean singleAnchorEdit, @Nullable final UUID selectedId) {
        super(Component.literal("Attuned Anchors"));
        this.parent = parent;
        this.singleAnchorEdit = singleAnchorEdit;
        this.selectedId = selectedId;
        if (singleAnchorEdit) {
            this.view = View.EDIT;
        }
    }

    protected int actionStartX(final VisibleAnchorsPayload.Entry entry) {
        return actionStartXFor(this.listX, this.listWidth, visibleActionCount(entry));
    }

    /**
     * Right-aligns a row of buttons so the last one ends at listX + listWidth. Three buttons need
     * three button widths plus two 6-pixel gaps, so the start is listX + listWidth - 3 * size -
     * 12. A count of zero gives no negative gap because of the max.
     */
    static int actionStartXFor(final int listX, final int listWidth, final int actionCount) {
        final int gapCount = Math.max(0, actionCount - 1);
        return listX + listWidth - actionButtonSize() * actionCount - (6 * gapCount);
    }

    /**
     * Starts at one slot that is always shown, so the result ranges from 1 to 5. A manageable,
     * teleportable entry outside single-anchor edit, with marker editing allowed, counts 5.
     */
    protected int visibleActionCount(final VisibleAnchorsPayload.Entry entry) {
        int count = 1;
        if (entryAllowsTeleport(entry)) {
            count++;
        }
        if (this.showsAnchorManagementActions(entry)) {
            count++;
        }
        if (ClientAnchorStore.canEditMarkers()) {
            count++;
        }
        // Management is checked a second time, so it contributes two slots in total.
        if (this.showsAnchorManagementActions(entry)) {
            count++;
        }
        return count;
    }

    protected int actionButtonX(final int startX, final int index) {
        // Uses the same 6-pixel gap as actionStartXFor; if the two disagreed, the last button
        // would not line up with the list's right edge.
        return startX + index * (actionButtonSize() + 6);
    }

    protected String inactiveStatus(final VisibleAnchorsPayload.Entry entry) {
        // Strips the prefix and turns underscores into spaces, e.g. "INACTIVE_A_B" becomes "A B";
        // any other status is returned unchanged.
        return entry.status().startsWith("INACTIVE_")
                ? entry.status().substring("INACTIVE_".length()).replace('_', ' ')
                : entry.status();
    }

    protected int editSaveX() {
        return editSaveXFor(this.listX, this.listWidth);
    }

    protected int editDeleteX() {
        return editDeleteXFor(this.listX);
    }

    protected int editActionY() {
        return this.height - 34;
    }

    protected int confirmDeleteX() {
        // The confirm and cancel buttons straddle the horizontal centre, leaving 16 pixels between
        // them.
        return this.width / 2 - confirmButtonWidth() - 8;
    }

    protected int cancelDeleteX() {
        return this.width / 2 + 8;
    }

    protected int confirmActionY() {
        // Sits 42 pixels below centre but never lower than 34 from the bottom: height 60 gives
        // min(26, 72) = 26.
        return Math.min(this.height - 34, this.height / 2 + 42);
    }

    protected int pagerY() {
        return this.height - 34;
    }

    protected int pagerPrevX() {
        // Clamped so the previous button never starts left of the list.
        return Math.max(this.listX, this.width / 2 - 82);
    }

    protected int pagerNextX() {
        // Clamped so the next button never extends past the list's right edge.
        return Math.min(this.listX + this.listWidth - actionButtonSize(), this.width / 2 + 56);
    }

    static int actionButtonSize() {
        return ACTION_BUTTON;
    }

    static int navButtonSize() {
        return NAV_BUTTON;
    }

    static int iconButtonSize() {
        return ICON_BUTTON;
    }

    static int iconInset() {
        return 3;
    }

    static int navIconInset() {
        return 4;
    }

    static int actionButtonHeight() {
        return actionButtonSize();
    }

    static int confirmButtonWidth() {
        return CONFIRM_BUTTON_WIDTH;
    }

    static int editDeleteXFor(final int listX) {
        return listX;
    }

    static int editSaveXFor(final int listX, final int listWidth) {
        return listX + listWidth - actionButtonSize();
    }

    static int deleteTintAlpha() {
        return 0x88;
    }

    static String homeIconId() {
        return "red_bed";
    }

    static String closeIconId() {
        return "pale_oak_door";
    }

    static boolean singleAnchorEditShowsManagementActions() {
        return false;
    }

    protected boolean showsAnchorManagementActions(final VisibleAnchorsPayload.Entry entry) {
        // Single-anchor edit suppresses management regardless of the entry's permission.
        return !this.singleAnchorEdit && entryAllowsManagement(entry);
    }

    static boolean entryAllowsManagement(final VisibleAnchorsPayload.Entry entry) {
        return entry.canManage();
    }

    static boolean entryAllowsTeleport(final VisibleAnchorsPayload.Entry entry) {
        return entry.canTeleport();
    }

    static String iconRangeText(final int start, final int end, final int total) {
        return "Icons " + start + "-" + end + " / " + total;
    }

    static String userRangeText(final int start, final int end, final int total) {
        return "Users " + start + "-" + end + " / " + total;
    }

    static String emptyAccessLabel(final VisibleAnchorsPayload.Entry entry) {
        // Chooses the text from the enabled flag alone; the user list is not consulted here.
        return entry.enabled() ? "Public Anchor" : "No Users assigned";
    }

    static int userTableBorderColor() {
        return USER_TABLE_BORDER;
    }

    static int userCellWidthForWidth(final int listWidth) {
        // Mirrors the cell width used in visibleUserPlacements, never narrower than
        // MIN_USER_COLUMN_WIDTH.
        return Math.max(MIN_USER_COLUMN_WIDTH, listWidth / userColumnsForWidth(listWidth));
    }

    protected boolean isHovered(final int mouseX, final int mouseY, final int x, final int y, final int width, final int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Resets both scroll offsets and the confirm return target, then re-runs init so the widgets
     * match the new view. The edit draft is left untouched.
     */
    protected void open(final View nextView, final VisibleAnchorsPayload.Entry entry) {
        this.selectedId = entry.id();
        this.view = nextView;
        this.confirmReturnView = View.MAIN;
        this.userScroll = 0;
        this.iconScroll = 0;
        this.init();
    }

    /**
     * Returning to MAIN also drops the selection and edit draft; returning to another view keeps
     * the selected anchor.
     */
    protected void cancelDeleteConfirmation() {
        this.view = this.confirmReturnView;
        if (this.view == View.MAIN) {
            this.selectedId = null;
            this.clearEditDraft();
        }
        this.init();
    }

    protected List<VisibleAnchorsPayload.Entry> entries() {
        // Recomputed on every call: the 12 anchors nearest the player, ordered by distance.
        return ClientAnchorStore.all().stream()
                .sorted(Comparator.comparingDouble(ClientAnchorStore::distanceToPlayer))
                .limit(12)
                .toList();
    }

    static List<AnchorWaypointMenuModel.AnchorListRow> listRowsFor(final List<VisibleAnchorsPayload.Entry> entries) {
        return AnchorWaypointMenuModel.listRowsFor(entries, LOCAL_HEADER_COLOR, GLOBAL_HEADER_COLOR);
    }

    static boolean isGlobalAnchor(final VisibleAnchorsPayload.Entry entry) {
        return AnchorWaypointMenuModel.isGlobalAnchor(entry);
    }

    /**
     * Looks the id up in the live store, so it yields null both when nothing is selected and when
     * the anchor is no longer present.
     */
    @Nullable
    protected VisibleAnchorsPayload.Entry selected() {
        if (this.selectedId == null) {
            return null;
        }
        return ClientAnchorStore.all().stream()
                .filter(entry -> entry.id().equals(this.selectedId))
                .findFirst()
                .orElse(null);
    }

    protected int rowsThatFit() {
        // Reserves 72 pixels below listY and uses 32-pixel rows, with at least one row: height 300
        // and listY 40 give 188 / 32 = 5.
        return Math.max(1, (this.height - this.listY - 72) / 32);
    }

    protected int maxUserScroll(final VisibleAnchorsPayload.Entry entry) {
        // Rows needed minus rows visible: 11 users in 3 columns need ceil(11/3) = 4 rows, so with
        // 3 visible rows the maximum scroll is 1.
        final int rows = (int) Math.ceil((double) sortedUsers(entry).size() / this.userColumns());
        return Math.max(0, rows - this.userRows());
    }

    protected List<AnchorWaypointMenuModel.UserPlacement> visibleUserPlacements(final VisibleAnchorsPayload.Entry entry) {
        final int columns = this.userColumns();
        final int cellWidth = Math.max(MIN_USER_COLUMN_WIDTH, this.listWidth / columns);
        final int start = this.userScroll * columns;
        final List<String> users = sortedUsers(entry);
        // Ends at whichever comes first, a full page or the last user, so a partial last page
        // yields fewer placements.
        return IntStream.range(start, Math.min(start + this.usersPerPage(), users.size())).mapToObj(index -> {
            final int pageIndex = index - start;
            final int column = pageIndex % columns;
            final int row = pageIndex / columns;
            final int x = this.listX + column * cellWidth;
            // The 28-pixel offset leaves room above the table; the 32-pixel row pitch matches
            // rowsThatFit.
            final int y = this.listY + 28 + row * 32;
            // The width keeps 8 pixels of padding and is clipped so a cell never passes the list's
            // right edge.
            return new AnchorWaypointMenuModel.UserPlacement(users.get(index), x, y, Math.min(cellWidth - 8, this.listX + this.listWidth - x));
        }).toList();
    }

    static int userColumnsForWidth(final int listWidth) {
        // Always at least one column and at most MAX_USER_COLUMNS.
        return Math.max(1, Math.min(MAX_USER_COLUMNS, listWidth / MIN_USER_COLUMN_WIDTH));
    }

    protected int userColumns() {
        return userColumnsForWidth(this.listWidth);
    }

    protected int userRows() {
        return this.rowsThatFit();
    }

    protected int usersPerPage() {
        return this.userColumns() * this.userRows();
    }

    protected List<String> sortedUsers(final VisibleAnchorsPayload.Entry entry) {
        // Case-insensitive order, shared by paging and maxUserScroll so both see the same
        // sequence.
        return entry.users().stream().sorted(String.CASE_INSENSITIVE_ORDER).toList();
    }

    protected List<AnchorWaypointMenuModel.IconPlacement> visibleIcons() {
        final int columns = this.iconColumns();
        final int start = this.iconScroll * columns;
        final List<MarkerIcon> icons = iconsForCategory(this.selectedIconCategory);
        // Paging mirrors the user table: start = iconScroll * columns, and each cell steps by one
        // button plus ICON_GAP.
        return IntStream.range(start, Math.min(start + this.iconsPerPage(), icons.size())).mapToObj(index -> {
            final int pageIndex = index - start;
            final int x = this.listX + (pageIndex % columns) * (ICON_BUTTON + ICON_GAP);
            final int y = this.iconGridY() + (pageIndex / columns) * (ICON_BUTTON + ICON_GAP);
            return new AnchorWaypointMenuModel.IconPlacement(icons.get(index), x, y);
        }).toList();
    }

    protected List<AnchorWaypointMenuModel.CategoryPlacement> categoryPlacements() {
        // Flow layout that wraps to a new line when a tab would pass the right edge. The first tab
        // on a line never wraps, even if it is wider than the list, so no empty line is produced.
        final ArrayList<AnchorWaypointMenuModel.CategoryPlacement> placements = new ArrayList<>();
        int x = this.listX;
        int y = this.categoryY();
        for (final AnchorWaypointMenuModel.IconCategory category : AnchorWaypointMenuModel.IconCategory.values()) {
            final int width = this.categoryWidth(category);
            if (x > this.listX && x + width > this.listX + this.listWidth) {
                x = this.listX;
                y += CATEGORY_BUTTON_HEIGHT + CATEGORY_BUTTON_GAP;
            }
            placements.add(new AnchorWaypointMenuModel.CategoryPlacement(category, x, y, width));
            x += width + CATEGORY_BUTTON_GAP;
        }
        return placements;
    }

    protected int categoryY() {
        return this.listY + 60;
    }

    protected int categoryWidth(final AnchorWaypointMenuModel.IconCategory category) {
        // Label width plus 8 pixels of padding, with a minimum of 34.
        return Math.max(34, this.font.width(category.label()) + 8);
    }

    /**
     * Every color is placed with no paging, in rows starting 34 pixels below listY.
     */
    protected List<AnchorWaypointMenuModel.ColorPlacement> colorPlacements() {
        final MarkerColor[] colors = MarkerColor.values();
        final int columns = this.colorColumns();
        return IntStream.range(0, colors.length)
                .mapToObj(index -> new AnchorWaypointMenuModel.ColorPlacement(
                        colors[index],
                        this.listX + (index % columns) * (COLOR_BUTTON + COLOR_GAP),
                        this.listY + 34 + (index / columns) * (COLOR_BUTTON + COLOR_GAP)
                ))
                .toList();
    }

    protected int colorColumns() {
        // COLOR_GAP is added to the width because the last swatch needs no trailing gap: if the
        // swatch were 16 and the gap 4, a width of 100 gives 104 / 20 = 5 columns, using 96
        // pixels.
        return Math.max(1, (this.listWidth + COLOR_GAP) / (COLOR_BUTTON + COLOR_GAP));
    }

    protected int maxIconScroll() {
        final int rows = (int) Math.ceil((double) iconsForCategory(this.selectedIconCategory).size() / this.iconColumns());
        return Math.max(0, rows - this.iconRows());
    }

    protected int iconsPerPage() {
        return this.iconColumns() * this.iconRows();
    }

    protected int iconColumns() {
        return Math.max(1, (this.listWidth + ICON_GAP) / (ICON_BUTTON + ICON_GAP));
    }

    protected int iconRows() {
        return iconRowsForHeight(this.height, this.iconGridY());
    }

    /**
     * The grid starts 8 pixels below the lowest category tab, or at EDIT_TOP_CONTROLS_HEIGHT below
     * listY if that is lower. It recomputes categoryPlacements, so it depends on the font's text
     * widths.
     */
    protected int iconGridY() {
        return Math.max(
                this.listY + EDIT_TOP_CONTROLS_HEIGHT,
                this.categoryPlacements().stream()
                        .mapToInt(placement -> placement.y() + CATEGORY_BUTTON_HEIGHT + 8)
                        .max()
                        .orElse(this.listY + EDIT_TOP_CONTROLS_HEIGHT)
        );
    }

    static int iconRowsForHeight(final int height, final int gridY) {
        // At least one row is kept, even when controls leave no space.
        final int availableRows = Math.max(1, (height - gridY - EDIT_BOTTOM_CONTROLS_HEIGHT) / (ICON_BUTTON + ICON_GAP));
        // Screens shorter than 600 pixels show at most 4 icon rows, taller ones at most 6.
        if (height < 600) {
            return Math.min(4, availableRows);
        }
        return Math.min(6, availableRows);
    }

    static String previousPageLabel() {
        return "<";
    }

    static String nextPageLabel() {
        return ">";
    }

    static List<MarkerIcon> iconsForCategory(final AnchorWaypointMenuModel.IconCategory category) {
        return AnchorWaypointMenuModel.iconsForCategory(category);
    }

    protected Component titleForView() {
        final VisibleAnchorsPayload.Entry entry = this.selected();
        // MAIN falls to the default and uses the constructor title; when the selected anchor has
        // vanished, the other titles drop the name.
        return switch (this.view) {
            case USERS -> Component.literal(entry == null ? "Users" : "Users: " + entry.name());
            case EDIT -> Component.literal(entry == null ? "Edit" : "Edit: " + entry.name());
            case CONFIRM_DELETE -> Component.literal("Confirm Delete");
            default -> this.title;
        };
    }

    protected ItemStack markerStack(final MarkerIcon icon) {
        return MarkerIconStacks.stack(icon);
    }

    protected void updateEditDraft(final VisibleAnchorsPayload.Entry entry) {
        // Saves the field's text first, so a typed name survives the rebuild.
        this.captureEditDraftName();
        if (!entry.id().equals(this.editDraftId)) {
            this.editDraftId = entry.id();
            this.editDraftName = entry.baseName();
            this.selectedColor = MarkerColor.byId(entry.color());
            this.selectedIcon = MarkerIcon.byId(entry.icon());
        }
    }

    protected void captureEditDraftName() {
        // Without a name field the draft name is left as it was.
        if (this.nameField != null) {
            this.editDraftName = this.nameField.getValue();
        }
    }

    protected void clearEditDraft() {
        this.editDraftId = null;
        this.editDraftName = "";
        // Dropping the widget reference keeps captureEditDraftName from reading a widget from an
        // earlier layout.
        this.nameField = null;
    }

    @Override
    public void onClose() {
        // Restores the parent given to the constructor, which may be null.
        this.minecraft.setScreen(this.parent);
    }

    protected enum View {
        MAIN,
        USERS,
        EDIT,
        CONFIRM_DELETE
    }

    protected record HoverLabel(int mouseX, int mouseY, String label) {
    }

}
