package eu.rennerel.attunedanchors;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

// Reads the launcher's screenshots: 854 x 480 pixels, GUI scale 2.
public final class Frames {
    private Frames() {
    }

    public static BufferedImage read(Path file) throws IOException {
        return ImageIO.read(file.toFile());
    }

    // Pixels of exactly this colour inside the GUI rectangle [x0, x1) x [y0, y1).
    public static int count(BufferedImage frame, int rgb, int x0, int y0, int x1, int y1) {
        int found = 0;
        // Each GUI unit is 2 pixels, so the rectangle [16, 120) x [44, 56) scans 208 x 24 pixels.
        for (int x = x0 * 2; x < x1 * 2; x++) {
            for (int y = y0 * 2; y < y1 * 2; y++) {
                // Alpha is masked off on both sides, so only RGB must match.
                if ((frame.getRGB(x, y) & 0xFFFFFF) == (rgb & 0xFFFFFF)) {
                    found++;
                }
            }
        }
        return found;
    }

    public static int rgbAt(BufferedImage frame, int guiX, int guiY) {
        // Reads the top-left pixel of the point's 2 x 2 block.
        return frame.getRGB(guiX * 2, guiY * 2) & 0xFFFFFF;
    }
}
