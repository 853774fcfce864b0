/*
 * Named chat colours for styled messages, grouped by role. Some roles share a colour: SUCCESS and
 * LINK are both green, and VALUE and ACCENT are both aqua. Changing one constant leaves its twin
 * unchanged.
 */
package eu.rennerel.attunedanchors;

import net.minecraft.ChatFormatting;

public final class ChatPalette {
    public static final ChatFormatting TITLE = ChatFormatting.GOLD;
    public static final ChatFormatting LABEL = ChatFormatting.GRAY;
    public static final ChatFormatting VALUE = ChatFormatting.AQUA;
    public static final ChatFormatting SUCCESS = ChatFormatting.GREEN;
    public static final ChatFormatting WARNING = ChatFormatting.YELLOW;
    public static final ChatFormatting ERROR = ChatFormatting.RED;
    public static final ChatFormatting LINK = ChatFormatting.GREEN;
    public static final ChatFormatting TEXT = ChatFormatting.WHITE;
    public static final ChatFormatting FRAME = ChatFormatting.DARK_GRAY;
    public static final ChatFormatting ACCENT = ChatFormatting.AQUA;

    /**
     * Private constructor, since the class holds only constants.
     */
    private ChatPalette() {
    }
}
