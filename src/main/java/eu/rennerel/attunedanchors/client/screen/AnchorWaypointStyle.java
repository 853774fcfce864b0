/*
 * Shared pixel sizes, gaps and ARGB colours for the waypoint screen, imported statically by the
 * renderer.
 */
package eu.rennerel.attunedanchors.client.screen;

final class AnchorWaypointStyle {
    static final int ROW_HEIGHT = 26;
    static final int ROW_GAP = 6;
    static final int ICON_BUTTON = 18;
    static final int ICON_GAP = 4;
    /**
     * Size of the square list buttons. User cells and pager buttons reuse it as their height.
     */
    static final int ACTION_BUTTON = 26;
    static final int CONFIRM_BUTTON_WIDTH = 92;
    static final int NAV_BUTTON = 20;
    static final int COLOR_BUTTON = 20;
    static final int COLOR_GAP = 6;
    static final int CATEGORY_BUTTON_HEIGHT = 18;
    static final int CATEGORY_BUTTON_GAP = 4;
    static final int EDIT_TOP_CONTROLS_HEIGHT = 88;
    static final int EDIT_BOTTOM_CONTROLS_HEIGHT = 58;
    static final int HEADER_HEIGHT = 14;
    static final int MAX_USER_COLUMNS = 4;
    static final int MIN_USER_COLUMN_WIDTH = 145;
    /**
     * Tints have low alpha bytes so buttons stay translucent. Renderers OR in 0x66000000 to darken
     * bottom edges.
     */
    static final int USERS_TINT = 0x553DA5FF;
    static final int TELEPORT_TINT = 0x557B61FF;
    static final int EDIT_TINT = 0x55FF6FD8;
    static final int SAVE_TINT = 0x5577DD77;
    static final int DELETE_TINT = 0x88D82020;
    static final int NAV_TINT = 0x55343A46;
    static final int TITLE_COLOR = 0xFFFFD56A;
    static final int PRIMARY_TEXT = 0xFFE7EAF0;
    static final int SECONDARY_TEXT = 0xFFBFC7D5;
    static final int MUTED_TEXT = 0xFF8C94A3;
    static final int LOCAL_HEADER_COLOR = 0xFF8AD9FF;
    static final int GLOBAL_HEADER_COLOR = 0xFFFFD56A;
    static final int USER_TABLE_BORDER = 0x66BFC7D5;
    static final int USER_TABLE_FILL = 0x22101010;

    /**
     * Private constructor: the class holds only constants and is never instantiated.
     */
    private AnchorWaypointStyle() {
    }
}
