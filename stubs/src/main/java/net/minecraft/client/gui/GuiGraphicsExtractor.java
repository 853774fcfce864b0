// Stand-in for Minecraft's GuiGraphicsExtractor: draws GUI elements into an image (GUI coordinates, scaled by the
// window's GUI scale and the pose); items are drawn as blank placeholder squares.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public final class GuiGraphicsExtractor {
    private final Graphics2D graphics;
    private final int guiScale;
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(BufferedImage image, int guiScale) {
        this.graphics = image.createGraphics();
        this.graphics.setComposite(AlphaComposite.SrcOver);
        this.guiScale = guiScale;
        this.guiWidth = image.getWidth() / guiScale;
        this.guiHeight = image.getHeight() / guiScale;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f from = pose.transformPosition(new Vector2f(Math.min(x1, x2), Math.min(y1, y2)));
        Vector2f to = pose.transformPosition(new Vector2f(Math.max(x1, x2), Math.max(y1, y2)));
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.round(from.x * guiScale), Math.round(from.y * guiScale),
                Math.round((to.x - from.x) * guiScale), Math.round((to.y - from.y) * guiScale));
    }

    public void text(Font font, String text, int x, int y, int color) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        float scale = pose.m00() * guiScale;
        // The Font argument is ignored. Text is drawn in a monospaced AWT face about 10 pixels
        // tall times the scale, not with the game's glyphs.
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, Math.max(1, Math.round(10 * scale))));
        graphics.setColor(new Color((color & 0xFF000000) == 0 ? color | 0xFF000000 : color, true));
        graphics.drawString(text, at.x * guiScale, at.y * guiScale + 8 * scale);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFFC6C6C6);
    }
}
