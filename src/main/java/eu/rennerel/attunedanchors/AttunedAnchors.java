/*
 * Mod entry point that creates the shared singletons and wires the manager into server events.
 * Static fields initialise in textual order, so CONFIG is loaded before MANAGER is constructed.
 * Initialisation loads structure definitions and registers networking and commands. Permissions
 * and the anchor store load once the server has started, and the store is saved before each world
 * save and on shutdown. Joining players get an immediate sync and an update check, and the manager
 * ticks at the end of every server tick.
 */
package eu.rennerel.attunedanchors;

import eu.rennerel.attunedanchors.command.AttunedAnchorCommands;
import eu.rennerel.attunedanchors.config.AttunedAnchorsConfig;
import eu.rennerel.attunedanchors.network.AttunedAnchorNetworking;
import eu.rennerel.attunedanchors.permission.AdminPermissionService;
import eu.rennerel.attunedanchors.structure.AnchorStructures;
import eu.rennerel.attunedanchors.update.ModrinthUpdateChecker;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ItemFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AttunedAnchors implements ModInitializer {
    /**
     * ModInfo.version looks up the installed mod by this id.
     */
    public static final String MOD_ID = "attunedanchors";
    public static final Logger LOGGER = LoggerFactory.getLogger(ModInfo.NAME);
    public static final AttunedAnchorsConfig CONFIG = AttunedAnchorsConfig.load();
    public static final AdminPermissionService ADMIN_PERMISSIONS = new AdminPermissionService();
    public static final AttunedAnchorManager MANAGER = new AttunedAnchorManager();
    private static final ModrinthUpdateChecker UPDATE_CHECKER = new ModrinthUpdateChecker();

    @Override
    public void onInitialize() {
        AnchorStructures.loadConfigured();
        AttunedAnchorNetworking.register(MANAGER);
        AttunedAnchorCommands.register();

        StartupLog.logModInitialized(CONFIG);

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            ADMIN_PERMISSIONS.loadPermissions();
            MANAGER.load(server);
            StartupLog.logServerReady(server, ADMIN_PERMISSIONS);
        });

        ServerLifecycleEvents.BEFORE_SAVE.register((server, flush, force) -> MANAGER.save());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> MANAGER.save());

        ServerPlayConnectionEvents.JOIN.register((listener, sender, server) -> {
            MANAGER.sync(listener.player);
            UPDATE_CHECKER.notifyIfUpdateAvailable(listener.player, server);
        });

        ServerTickEvents.END_SERVER_TICK.register(MANAGER::tick);

        // On the server side, using an item frame queues an activation attempt. PASS is always
        // returned, so the normal frame interaction still proceeds.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (!level.isClientSide() && entity instanceof ItemFrame frame && level instanceof ServerLevel serverLevel) {
                MANAGER.queueActivation(serverLevel, (ServerPlayer) player, frame);
            }
            return InteractionResult.PASS;
        });
    }
}
