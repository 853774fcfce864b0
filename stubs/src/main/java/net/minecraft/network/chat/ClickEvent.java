// Stand-in for Minecraft's ClickEvent: what clicking chat text does.
package net.minecraft.network.chat;

import java.net.URI;

public sealed interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {
    }
}
