/*
 * Runs the interactive anchor waypoint menu, switching between a main list, a user access list, a
 * marker edit form and a delete confirmation. Every state change sets the view and selection
 * fields and then calls init, which clears all widgets and rebuilds the buttons for the current
 * view from scratch. Actions send a payload to the server and also update ClientAnchorStore at
 * once, so the rebuilt view shows the change before any reply. In single-edit mode the screen
 * opens on one anchor, hides the back button and closes after saving.
 */
package eu.rennerel.attunedanchors.client.screen;

import static eu.rennerel.attunedanchors.client.screen.AnchorWaypointStyle.*;

import eu.rennerel.attunedanchors.AttunedAnchors;
import eu.rennerel.attunedanchors.client.AttunedAnchorsClient;
import eu.rennerel.attunedanchors.client.ClientAnchorStore;
import eu.rennerel.attunedanchors.model.AnchorNameFormatter;
import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;
import eu.rennerel.attunedanchors.network.DeleteAnchorPayload;
import eu.rennerel.attunedanchors.network.RemoveAccessPayload;
import eu.rennerel.attunedanchors.network.TeleportAnchorPayload;
import eu.rennerel.attunedanchors.network.UpdateAnchorPayload;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class AnchorWaypointScreen extends AnchorWaypointScreenRenderer {
    public AnchorWaypointScreen(@Nullable Screen parent) {
        this(parent, false, null);
    }

    private AnchorWaypointScreen(@Nullable Screen parent, boolean singleAnchorEdit, @Nullable UUID selectedId) {
        super(parent, singleAnchorEdit, selectedId);
    }

    /**
     * Opens straight into single-anchor editing for the given id, with no way back to the main
     * list.
     */
    public static AnchorWaypointScreen openSingleEdit(@Nullable Screen parent, UUID selectedId) {
        return new AnchorWaypointScreen(parent, true, selectedId);
    }

    /**
     * Rebuilds every widget each time, so any call to init must first store whatever state
     * (scroll, draft name, view) it wants to keep.
     */
    @Override
    protected void init() {
        clearWidgets();
        // Caps the list at 650 pixels and keeps a 16-pixel margin per side on narrow screens; for
        // a width of 500, listWidth is 468 and listX is (500 - 468) / 2 = 16.
        listWidth = Math.min(650, width - 32);
        listX = (width - listWidth) / 2;
        listY = 44;
        VisibleAnchorsPayload.Entry selected = selected();
        // If the selected anchor has vanished (for example after deletion), the full menu falls
        // back to the main list instead of showing an empty detail view.
        if (selected == null && !singleAnchorEdit) {
            view = AnchorWaypointScreenBase.View.MAIN;
        }
        switch (view) {
            case MAIN -> initMain();
            case USERS -> initUsers(selected);
            case EDIT -> initEdit(selected);
            case CONFIRM_DELETE -> initConfirmDelete(selected);
        }
        initNavigationButtons();
    }

    /**
     * The back button appears only in a detail view of the full menu; the close button at the top
     * right is always added.
     */
    private void initNavigationButtons() {
        if (view != AnchorWaypointScreenBase.View.MAIN && !singleAnchorEdit) {
            addNavButton(8, 8, button -> {
                // From the delete prompt, back means cancel, which returns to whichever view
                // opened the prompt rather than to the main list.
                if (view == AnchorWaypointScreenBase.View.CONFIRM_DELETE) {
                    cancelDeleteConfirmation();
                    return;
                }
                view = AnchorWaypointScreenBase.View.MAIN;
                selectedId = null;
                clearEditDraft();
                init();
            });
        }
        addNavButton(width - NAV_BUTTON - 8, 8, button -> onClose());
    }

    /**
     * Buttons carry empty labels and go in through addWidget, so they take clicks while their look
     * comes from the screen's own drawing at the same positions.
     */
    private void initMain() {
        List<AnchorWaypointMenuModel.AnchorListRow> rows = listRowsFor(entries());
        int y = listY;
        for (AnchorWaypointMenuModel.AnchorListRow row : rows) {
            if (row.isHeader()) {
                // Header rows get no buttons and only advance the vertical position.
                y += HEADER_HEIGHT;
                continue;
            }
            VisibleAnchorsPayload.Entry entry = row.entry();
            // actionIndex counts only the buttons actually added, so optional buttons leave no
            // gaps: an entry without teleport puts its users button in the second slot.
            int actionX = actionStartX(entry);
            int actionIndex = 0;
            // The first slot always toggles the anchor's hidden flag locally; no payload is sent
            // for it.
            addActionButton(actionButtonX(actionX, actionIndex++), y, button -> { ClientAnchorStore.toggleHidden(entry.id()); init(); });
            if (entryAllowsTeleport(entry)) addActionButton(actionButtonX(actionX, actionIndex++), y, button -> { ClientPlayNetworking.send(new TeleportAnchorPayload(entry.id())); onClose(); });
            if (showsAnchorManagementActions(entry)) addActionButton(actionButtonX(actionX, actionIndex++), y, button -> open(AnchorWaypointScreenBase.View.USERS, entry));
            if (ClientAnchorStore.canEditMarkers()) addActionButton(actionButtonX(actionX, actionIndex++), y, button -> open(AnchorWaypointScreenBase.View.EDIT, entry));
            // The last button needs no index increment because nothing follows it;
            // confirmReturnView makes cancel go back to the main list.
            if (showsAnchorManagementActions(entry)) addActionButton(actionButtonX(actionX, actionIndex), y, button -> { selectedId = entry.id(); confirmReturnView = AnchorWaypointScreenBase.View.MAIN; view = AnchorWaypointScreenBase.View.CONFIRM_DELETE; init(); });
            y += ROW_HEIGHT + ROW_GAP;
        }
    }

    private void initUsers(@Nullable VisibleAnchorsPayload.Entry entry) {
        if (entry == null) {
            return;
        }
        // Clamps the scroll position in case the user list shrank, for example after a removal.
        userScroll = Math.min(userScroll, maxUserScroll(entry));
        if (showsAnchorManagementActions(entry)) {
            for (AnchorWaypointMenuModel.UserPlacement placement : visibleUserPlacements(entry)) {
                String user = placement.user();
                // Removes access on the server and in the local store, then rebuilds so the row
                // disappears at once.
                addActionButton(placement.x(), placement.y(), button -> { ClientPlayNetworking.send(new RemoveAccessPayload(entry.id(), user)); ClientAnchorStore.removeUser(entry.id(), user); init(); });
            }
        }
        // Pager buttons exist only when the users do not fit on one page.
        if (maxUserScroll(entry) > 0) {
            addActionButton(pagerPrevX(), pagerY(), button -> { userScroll = Math.max(0, userScroll - 1); init(); });
            addActionButton(pagerNextX(), pagerY(), button -> { userScroll = Math.min(maxUserScroll(entry), userScroll + 1); init(); });
        }
    }

    private void initEdit(@Nullable VisibleAnchorsPayload.Entry entry) {
        if (entry == null) {
            return;
        }
        // The name field is recreated on each rebuild and filled from editDraftName, so typed text
        // survives only if it was captured into the draft beforehand.
        updateEditDraft(entry);
        iconScroll = Math.min(iconScroll, maxIconScroll());
        nameField = new EditBox(font, listX + 24, listY, listWidth - 24, 26, Component.literal("Name"));
        nameField.setMaxLength(AnchorNameFormatter.editFieldMaxLength(AttunedAnchors.CONFIG));
        nameField.setValue(editDraftName);
        addRenderableWidget(nameField);
        for (AnchorWaypointMenuModel.ColorPlacement placement : colorPlacements()) {
            MarkerColor color = placement.color();
            // Color and icon choices only change the selection fields and do not rebuild, so the
            // name field keeps its text.
            addWidget(Button.builder(Component.literal(""), button -> selectedColor = color).bounds(placement.x(), placement.y(), COLOR_BUTTON, COLOR_BUTTON).build());
        }
        for (AnchorWaypointMenuModel.CategoryPlacement placement : categoryPlacements()) {
            AnchorWaypointMenuModel.IconCategory category = placement.category();
            // Switching category resets the icon page to the first one, since the old page may not
            // exist in the new category.
            addWidget(Button.builder(Component.literal(""), button -> { selectedIconCategory = category; iconScroll = 0; init(); }).bounds(placement.x(), placement.y(), placement.width(), CATEGORY_BUTTON_HEIGHT).build());
        }
        for (AnchorWaypointMenuModel.IconPlacement placement : visibleIcons()) {
            MarkerIcon icon = placement.icon();
            addWidget(Button.builder(Component.literal(""), button -> selectedIcon = icon).bounds(placement.x(), placement.y(), ICON_BUTTON, ICON_BUTTON).build());
        }
        if (maxIconScroll() > 0) {
            // Paging rebuilds the form, so the current name text is captured first.
            addActionButton(pagerPrevX(), pagerY(), button -> { captureEditDraftName(); iconScroll = Math.max(0, iconScroll - 1); init(); });
            addActionButton(pagerNextX(), pagerY(), button -> { captureEditDraftName(); iconScroll = Math.min(maxIconScroll(), iconScroll + 1); init(); });
        }
        // The server receives the raw field text, while the local store gets the trimmed name or,
        // if the field is blank, the anchor's base name.
        addActionButton(editSaveX(), editActionY(), button -> {
            String savedName = nameField.getValue();
            ClientPlayNetworking.send(new UpdateAnchorPayload(entry.id(), savedName, selectedColor.id(), selectedIcon.id()));
            ClientAnchorStore.updateMarkerSettings(entry.id(), savedName.isBlank() ? entry.baseName() : savedName.trim(), selectedColor.id(), selectedIcon.id());
            if (singleAnchorEdit) {
                onClose();
            } else {
                view = AnchorWaypointScreenBase.View.MAIN;
                selectedId = null;
                clearEditDraft();
                init();
            }
        });
        if (showsAnchorManagementActions(entry)) {
            // The draft name is captured so that cancelling the prompt returns to the edit form
            // with the typed name intact.
            addActionButton(editDeleteX(), editActionY(), button -> { captureEditDraftName(); confirmReturnView = AnchorWaypointScreenBase.View.EDIT; view = AnchorWaypointScreenBase.View.CONFIRM_DELETE; init(); });
        }
    }

    /**
     * If the anchor is gone or may not be managed, the screen drops back to the main list; the
     * nested init cannot loop because the view is then MAIN.
     */
    private void initConfirmDelete(@Nullable VisibleAnchorsPayload.Entry entry) {
        if (entry == null || !showsAnchorManagementActions(entry)) {
            view = AnchorWaypointScreenBase.View.MAIN;
            selectedId = null;
            clearEditDraft();
            init();
            return;
        }
        // Delete sends the payload, removes the anchor locally and returns to the main list with
        // the selection and draft cleared.
        addWidget(Button.builder(Component.literal(""), button -> { ClientPlayNetworking.send(new DeleteAnchorPayload(entry.id())); ClientAnchorStore.removeAnchor(entry.id()); view = AnchorWaypointScreenBase.View.MAIN; selectedId = null; clearEditDraft(); init(); }).bounds(confirmDeleteX(), confirmActionY(), CONFIRM_BUTTON_WIDTH, ACTION_BUTTON).build());
        addWidget(Button.builder(Component.literal(""), button -> cancelDeleteConfirmation()).bounds(cancelDeleteX(), confirmActionY(), CONFIRM_BUTTON_WIDTH, ACTION_BUTTON).build());
    }

    private void addActionButton(int x, int y, Button.OnPress onPress) {
        addWidget(Button.builder(Component.literal(""), onPress).bounds(x, y, ACTION_BUTTON, ACTION_BUTTON).build());
    }

    private void addNavButton(int x, int y, Button.OnPress onPress) {
        addWidget(Button.builder(Component.literal(""), onPress).bounds(x, y, NAV_BUTTON, NAV_BUTTON).build());
    }

    /**
     * The key that opens the menu also closes it, but not while the name field has focus, so
     * typing that letter into a name does not close the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (AttunedAnchorsClient.OPEN_WAYPOINTS.matches(event) && (nameField == null || !nameField.isFocused())) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Each scroll event moves one page whatever its size: a positive vertical amount (scrolling
     * up) lowers the index. For example, at page 0, scrolling up gives -1, which is clamped back
     * to 0.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        VisibleAnchorsPayload.Entry entry = selected();
        if (view == AnchorWaypointScreenBase.View.USERS && entry != null && maxUserScroll(entry) > 0) {
            int nextScroll = userScroll - (int) Math.signum(verticalAmount);
            userScroll = Math.max(0, Math.min(maxUserScroll(entry), nextScroll));
            init();
            return true;
        }
        // The edit form rebuilds on scroll, so the name text is captured before the page changes.
        if (view == AnchorWaypointScreenBase.View.EDIT && maxIconScroll() > 0) {
            captureEditDraftName();
            int nextScroll = iconScroll - (int) Math.signum(verticalAmount);
            iconScroll = Math.max(0, Math.min(maxIconScroll(), nextScroll));
            init();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }
}
