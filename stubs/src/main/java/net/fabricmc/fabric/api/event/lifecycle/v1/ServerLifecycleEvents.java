// Stand-in for Fabric API's ServerLifecycleEvents: server started, before a save, and stopping.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Has only three of Fabric's lifecycle events; others such as SERVER_STARTING and SERVER_STOPPED
 * are absent here.
 */
public final class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED = Event.create(listeners -> server -> listeners.forEach(listener -> listener.onServerStarted(server)));
    public static final Event<BeforeSave> BEFORE_SAVE = Event.create(listeners -> (server, flush, force) -> listeners.forEach(listener -> listener.onBeforeSave(server, flush, force)));
    public static final Event<ServerStopping> SERVER_STOPPING = Event.create(listeners -> server -> listeners.forEach(listener -> listener.onServerStopping(server)));

    private ServerLifecycleEvents() {
    }

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface BeforeSave {
        void onBeforeSave(MinecraftServer server, boolean flush, boolean force);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
