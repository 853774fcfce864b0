// Stand-in for Minecraft's EditBox: a one-line text field; focused by a click, takes typed characters and backspace.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class EditBox extends AbstractWidget {
    private final Font font;
    private final Component message;
    private String value = "";
    private int maxLength = 32;
    private boolean focused;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
        this.message = message;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        focused = true;
    }

    /**
     * Characters go only onto the end of the text, while Minecraft's EditBox inserts them at its
     * cursor and replaces any selection.
     */
    public boolean charTyped(char character) {
        if (!focused || character < ' ' || value.length() >= maxLength) {
            return false;
        }
        value += character;
        return true;
    }

    /**
     * Only backspace at the end of the text is handled; Minecraft's EditBox also handles delete,
     * arrows, home, end and clipboard keys.
     */
    public boolean keyPressed(int key) {
        if (!focused || key != GLFW.GLFW_KEY_BACKSPACE || value.isEmpty()) {
            return false;
        }
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        graphics.text(font, value + (focused ? "_" : ""), x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
    }
}
