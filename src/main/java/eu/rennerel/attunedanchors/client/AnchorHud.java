/*
 * Draws anchor waypoints on the HUD each frame. Every selected anchor gets an icon projected from
 * the world onto the screen, and a scaled-down list appears in the top-right corner. render clears
 * the hovered marker and picks entries from ClientAnchorStore. It then projects each entry using
 * the camera's basis vectors and records whichever marker sits under the screen center. That
 * hovered entry is the only state kept between calls, so hoveredMarkerInMenuRange reports what the
 * latest rendered frame saw.
 */
package eu.rennerel.attunedanchors.client;

import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;
import eu.rennerel.attunedanchors.network.VisibleAnchorsPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.ToDoubleFunction;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

public final class AnchorHud {
    /**
     * Marker icons are sized between these pixel bounds; the maximum also serves as the off-screen
     * margin, so a marker partly past the edge still draws.
     */
    private static final int MIN_MARKER_SIZE = 10;
    private static final int MAX_MARKER_SIZE = 24;
    /**
     * A hovered marker can be opened for editing only when the player is closer than this many
     * blocks.
     */
    private static final double MARKER_MENU_DISTANCE = 10.0;
    /**
     * Global anchors take slots first, so with five or more globals no local anchor is listed.
     */
    private static final int MAX_LOCAL_HUD_ENTRIES = 5;

    /**
     * Entry under the crosshair during the latest render, or null.
     */
    private VisibleAnchorsPayload.Entry hoveredMarker;

    public void render(GuiGraphicsExtractor context, DeltaTracker deltaTracker) {
        // Cleared before the early returns, so a hidden GUI or empty list leaves no stale hover
        // for a right-click to act on.
        this.hoveredMarker = null;

        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.options.hideGui) {
            return;
        }

        List<VisibleAnchorsPayload.Entry> entries = entriesForHud(ClientAnchorStore.visible());
        if (entries.isEmpty()) {
            return;
        }

        renderWorldMarkers(context, client, entries);
        renderList(context, client, entries);
    }

    /**
     * Each marker is drawn by translating to its projected point, scaling the 16-pixel item art to
     * the marker size and offsetting by -8 so the icon is centered. Entries that project to null
     * are skipped.
     */
    private void renderWorldMarkers(GuiGraphicsExtractor context, Minecraft client, List<VisibleAnchorsPayload.Entry> entries) {
        int centerX = context.guiWidth() / 2;
        int centerY = context.guiHeight() / 2;
        ProjectedMarker hovered = null;

        for (VisibleAnchorsPayload.Entry entry : entries) {
            ProjectedMarker marker = project(context, client, entry);
            if (marker == null) {
                continue;
            }

            ItemStack stack = markerStack(entry);
            // For example, size 24 gives scale 1.5 and size 10 gives 0.625.
            float scale = (float) (marker.size() / 16.0D);
            context.pose().pushMatrix();
            context.pose().translate((float) marker.x(), (float) marker.y());
            context.pose().scale(scale);
            context.fakeItem(stack, -8, -8);
            context.pose().popMatrix();

            // A marker counts as hovered when the screen center (crosshair) lies on it
            if (Math.abs(centerX - marker.x()) <= marker.size() / 2.0D + 3.0D
                && Math.abs(centerY - marker.y()) <= marker.size() / 2.0D + 3.0D) {
                // When several markers cover the center, the last one in list order wins.
                hovered = marker;
            }
        }

        if (hovered != null) {
            Font font = client.font;
            String label = fitText(font, hovered.entry().name() + " | " + distanceText(hovered.entry()), context.guiWidth() - 12);
            int width = font.width(label);
            // The label is centered under the marker and kept 4 pixels inside the screen; Math.max
            // keeps the upper bound at 4 or more when the label is nearly as wide as the screen.
            int left = Mth.clamp((int) Math.round(hovered.x() - width / 2.0D), 4, Math.max(4, context.guiWidth() - width - 4));
            // Places the label 4 pixels below the marker's bottom edge.
            int top = Mth.clamp((int) Math.round(hovered.y() + hovered.size() / 2.0D + 4.0D), 4, Math.max(4, context.guiHeight() - 12));
            // shouldRenderWorldMarkerLabel returns its argument, so the label draws whenever a
            // marker is hovered.
            if (shouldRenderWorldMarkerLabel(true)) {
                context.text(font, label, left, top, color(hovered.entry()));
            }
            this.hoveredMarker = hovered.entry();
        }
    }

    static boolean shouldRenderWorldMarkerLabel(boolean hoveredMarker) {
        return hoveredMarker;
    }

    /**
     * The list is drawn at 0.75 scale: a header at y=8, then one row every 8 pixels. maxWidth is
     * in unscaled font units. It takes half the GUI width, clamped to 72..160, divided by the
     * scale; a GUI width of 400 gives 160 / 0.75 ≈ 213.
     */
    private void renderList(GuiGraphicsExtractor context, Minecraft client, List<VisibleAnchorsPayload.Entry> entries) {
        Font font = client.font;
        float scale = 0.75F;
        int right = context.guiWidth() - 4;
        int maxWidth = Math.round(Math.min(160, Math.max(72, context.guiWidth() / 2)) / scale);
        int y = 8;
        drawRightAligned(context, font, "Attuned Anchors", right, y, maxWidth, 0xFFFFFFFF, scale);
        y += 10;

        for (VisibleAnchorsPayload.Entry entry : entries) {
            drawIconRow(context, font, entry, right, y, maxWidth, scale);
            y += 8;
        }
    }

    /**
     * Row width is measured in screen pixels (16-pixel icon, 3-pixel gap, text, all times the
     * scale), so x right-aligns the row. Draw positions are then divided by the scale because the
     * pose is scaled. The icon is raised by 3 to line up with the text, and the text budget leaves
     * 20 units for the icon.
     */
    private void drawIconRow(GuiGraphicsExtractor context, Font font, VisibleAnchorsPayload.Entry entry, int right, int y, int maxWidth, float scale) {
        String text = fitText(font, entry.name() + " [" + distanceText(entry) + "]", maxWidth - 20);
        int width = Math.round((16 + 3 + font.width(text)) * scale);
        int x = right - width;
        context.pose().pushMatrix();
        context.pose().scale(scale);
        context.fakeItem(markerStack(entry), Math.round(x / scale), Math.round(y / scale) - 3);
        context.text(font, Component.literal(text), Math.round((x + 16.0F * scale + 3.0F) / scale), Math.round(y / scale), color(entry));
        context.pose().popMatrix();
    }

    private void drawRightAligned(GuiGraphicsExtractor context, Font font, String text, int right, int y, int maxWidth, int color, float scale) {
        String fitted = fitText(font, text, maxWidth);
        context.pose().pushMatrix();
        context.pose().scale(scale);
        // The text starts at the right edge minus its scaled width, then is converted back to
        // scaled-pose coordinates.
        context.text(font, Component.literal(fitted), Math.round((right - font.width(fitted) * scale) / scale), Math.round(y / scale), color);
        context.pose().popMatrix();
    }

    /**
     * Cuts text to maxWidth. If anything was cut and more than one character remains, it cuts
     * again to leave room for ".." and appends it. Text that fits is returned unchanged.
     */
    private String fitText(Font font, String text, int maxWidth) {
        String fitted = font.plainSubstrByWidth(text, maxWidth);
        if (fitted.length() < text.length() && fitted.length() > 1) {
            fitted = font.plainSubstrByWidth(fitted, Math.max(0, maxWidth - font.width(".."))) + "..";
        }
        return fitted;
    }

    /**
     * Projects by hand: dotting the relative vector with forward, left and up gives depth and side
     * offsets. The focal length comes from the vertical field of view (at least 30 degrees) and
     * half the GUI height. With fov 70 and GUI height 240, focal ≈ 120 / 0.700 ≈ 171, so a point
     * 10 ahead and 2 up lands about 34 pixels above center. Points within 0.2 of the camera plane,
     * behind it, or past the cull margin give null.
     */
    private ProjectedMarker project(GuiGraphicsExtractor context, Minecraft client, VisibleAnchorsPayload.Entry entry) {
        Camera camera = client.gameRenderer.getMainCamera();
        // Point slightly above the anchor block, expressed in the camera's basis vectors
        Vec3 worldPosition = new Vec3(entry.x() + 0.5, entry.y() + 2.25, entry.z() + 0.5);
        Vec3 relative = worldPosition.subtract(camera.position());
        Vector3fc forward = camera.forwardVector();
        Vector3fc left = camera.leftVector();
        Vector3fc up = camera.upVector();
        double depth = relative.x * forward.x() + relative.y * forward.y() + relative.z * forward.z();
        if (depth <= 0.2D) {
            return null;
        }

        double leftOffset = relative.x * left.x() + relative.y * left.y() + relative.z * left.z();
        double upOffset = relative.x * up.x() + relative.y * up.y() + relative.z * up.z();
        double fov = Math.toRadians(Math.max(30.0F, camera.getFov()));
        double focal = (context.guiHeight() / 2.0D) / Math.tan(fov / 2.0D);
        double projectedDepth = Math.max(0.2D, depth);
        // Left offset is subtracted because screen x grows to the right.
        double x = context.guiWidth() / 2.0D - leftOffset * focal / projectedDepth;
        double y = context.guiHeight() / 2.0D - upOffset * focal / projectedDepth;

        if (shouldCullProjectedMarker(x, y, context.guiWidth(), context.guiHeight())) {
            return null;
        }

        // Size follows the distance to the player, not to the camera.
        double size = markerSizeForDistance(ClientAnchorStore.distanceToPlayer(entry));
        return new ProjectedMarker(entry, x, y, size);
    }

    static List<VisibleAnchorsPayload.Entry> entriesForHud(List<VisibleAnchorsPayload.Entry> visibleEntries) {
        return entriesForHud(visibleEntries, ClientAnchorStore::distanceToPlayer);
    }

    /**
     * Every global anchor is kept regardless of the cap. Both groups are sorted ascending by
     * distanceLookup. For example, 2 globals and 7 locals yield the 2 globals, then the 3 nearest
     * locals.
     */
    static List<VisibleAnchorsPayload.Entry> entriesForHud(List<VisibleAnchorsPayload.Entry> visibleEntries, ToDoubleFunction<VisibleAnchorsPayload.Entry> distanceLookup) {
        // All global anchors are shown; local anchors fill the remaining slots, nearest first
        List<VisibleAnchorsPayload.Entry> globals = visibleEntries.stream()
            .filter(AnchorHud::isGlobalAnchor)
            .sorted(Comparator.comparingDouble(distanceLookup))
            .toList();
        int localSlots = Math.max(0, MAX_LOCAL_HUD_ENTRIES - globals.size());
        List<VisibleAnchorsPayload.Entry> locals = visibleEntries.stream()
            .filter(entry -> !isGlobalAnchor(entry))
            .sorted(Comparator.comparingDouble(distanceLookup))
            .limit(localSlots)
            .toList();

        List<VisibleAnchorsPayload.Entry> selected = new ArrayList<>(globals.size() + locals.size());
        selected.addAll(globals);
        selected.addAll(locals);
        return selected;
    }

    /**
     * 210 divided by the distance (at least 1), clamped to 10..24. At 8.75 blocks the size is 24;
     * at 21 blocks or farther it is 10.
     */
    static double markerSizeForDistance(double distance) {
        return Mth.clamp(210.0D / Math.max(1.0D, distance), MIN_MARKER_SIZE, MAX_MARKER_SIZE);
    }

    static boolean shouldCullProjectedMarker(double x, double y, int guiWidth, int guiHeight) {
        return isOutsideMarkerBounds(x, y, guiWidth, guiHeight);
    }

    /**
     * Allows MAX_MARKER_SIZE pixels of slack on every side.
     */
    private static boolean isOutsideMarkerBounds(double x, double y, int guiWidth, int guiHeight) {
        return x < -MAX_MARKER_SIZE || x > guiWidth + MAX_MARKER_SIZE || y < -MAX_MARKER_SIZE || y > guiHeight + MAX_MARKER_SIZE;
    }

    /**
     * Depends on the last render, so it stays false until a frame draws with the GUI shown and a
     * marker under the center.
     */
    public boolean hasHoveredMarkerInMenuRange() {
        return this.hoveredMarker != null && isInMarkerMenuRange(ClientAnchorStore.distanceToPlayer(this.hoveredMarker));
    }

    public Optional<VisibleAnchorsPayload.Entry> hoveredMarkerInMenuRange() {
        if (!hasHoveredMarkerInMenuRange()) {
            return Optional.empty();
        }
        return Optional.of(this.hoveredMarker);
    }

    /**
     * The comparison is strict, so exactly 10 blocks is out of range.
     */
    static boolean isInMarkerMenuRange(double distance) {
        return distance < MARKER_MENU_DISTANCE;
    }

    private ItemStack markerStack(VisibleAnchorsPayload.Entry entry) {
        MarkerIcon icon = MarkerIcon.byId(entry.icon());
        // When byId yields ANCHOR for an id other than "anchor", a diamond block stands in for
        // global types and an iron block for the rest.
        if (icon == MarkerIcon.ANCHOR && !"anchor".equalsIgnoreCase(entry.icon())) {
            return new ItemStack(entry.type().toLowerCase().contains("global") ? Items.DIAMOND_BLOCK : Items.IRON_BLOCK);
        }
        return MarkerIconStacks.stack(icon);
    }

    private String distanceText(VisibleAnchorsPayload.Entry entry) {
        // Rounded to whole metres; 12.5 gives "13m".
        return Math.round(ClientAnchorStore.distanceToPlayer(entry)) + "m";
    }

    private int color(VisibleAnchorsPayload.Entry entry) {
        return MarkerColor.byId(entry.color()).argb();
    }

    private static boolean isGlobalAnchor(VisibleAnchorsPayload.Entry entry) {
        // Case-insensitive substring test, so any type containing "global" counts as global.
        return entry.type().toLowerCase(Locale.ROOT).contains("global");
    }

    /**
     * Screen-space center and pixel size of one entry for one frame.
     */
    private record ProjectedMarker(VisibleAnchorsPayload.Entry entry, double x, double y, double size) {}
}
