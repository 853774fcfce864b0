// Stand-in for Minecraft's Window: a real GLFW window (no GL context), 854 x 480 at GUI scale 2.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class Window {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    public static final int GUI_SCALE = 2;
    private final long handle;

    public Window(String title) {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start: is there an X display (xvfb-run -a)?");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
        handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, title, 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW could not create the window");
        }
    }

    public long handle() {
        return handle;
    }

    /**
     * Always 427 x 240 here, whereas the game's window derives its scaled size from the
     * framebuffer and the chosen GUI scale.
     */
    public int getGuiScaledWidth() {
        return WIDTH / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return HEIGHT / GUI_SCALE;
    }
}
