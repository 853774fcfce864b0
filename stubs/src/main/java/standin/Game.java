// The stand-in host's launcher: loads the mod through its fabric.mod.json, runs a server (and, unless --server,
// one client in a GLFW window), and takes console verbs, one a line, on standard input.
package standin;

import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.phys.EntityHitResult;

import org.lwjgl.glfw.GLFW;

public final class Game {
    private static boolean modsLoaded;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Path worldFile;
    private final Minecraft client;
    private ServerPlayer localPlayer;
    private BufferedImage frame = new BufferedImage(Window.WIDTH, Window.HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private int mouseX = -1;
    private int mouseY = -1;

    private Game(Path gameDir, boolean dedicated, String playerName) throws IOException {
        if (!modsLoaded) {
            FabricLoader loader = FabricLoader.setUp(gameDir, dedicated ? EnvType.SERVER : EnvType.CLIENT);
            loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            if (!dedicated) {
                new Minecraft(new Window("Attuned Anchors"));
                loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
            }
            modsLoaded = true;
        }
        client = dedicated ? null : Minecraft.getInstance();
        server = new MinecraftServer(gameDir.resolve("world"));
        level = server.overworld();
        worldFile = gameDir.resolve("world").resolve("blocks.txt");
        WorldText.load(level, worldFile);
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), new CommandBuildContext() {
        }, dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        if (client != null) {
            localPlayer = join(playerName, ClientPlayNetworking.getGlobalReceivers(), 0.5, 64, 0.5, 180, 0);
            client.player = new LocalPlayer(playerName);
            client.connection = localPlayer.connection.connection;
            syncLocalPlayer();
        }
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Path gameDir = Path.of(option(args, "--dir", "run"));
        Files.createDirectories(gameDir);
        Game game = new Game(gameDir, Arrays.asList(args).contains("--server"), option(args, "--player", "Player"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                try {
                    game.run(line.trim());
                } catch (RuntimeException exception) {
                    System.out.println("Error: " + exception.getMessage());
                }
            }
        }
        game.stop();
    }

    private static String option(String[] args, String name, String fallback) {
        int index = Arrays.asList(args).indexOf(name);
        return index >= 0 && index + 1 < args.length ? args[index + 1] : fallback;
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            return;
        }
        String[] words = line.split(" ");
        switch (words[0]) {
            case "join" -> join(words[1], Set.of(), number(words, 2, 0.5), number(words, 3, 64), number(words, 4, 0.5), number(words, 5, 180), number(words, 6, 0));
            case "tp" -> {
                ServerPlayer player = player(words[1]);
                player.teleportTo(level, number(words, 2, 0), number(words, 3, 0), number(words, 4, 0), Set.of(),
                        (float) number(words, 5, player.getYRot()), (float) number(words, 6, player.getXRot()), true);
            }
            case "as" -> server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player(words[1])), rest(line, 2));
            case "setblock" -> level.setBlock(pos(words, 1), WorldText.parseState(words[4]), 3);
            case "put" -> container(pos(words, 1)).setItem(Integer.parseInt(words[4]), WorldText.stack(words[5], words.length > 6 ? rest(line, 6) : null));
            case "frame" -> WorldText.frame(level, pos(words, 1), Direction.byName(words[4]), words[5], words.length > 6 && words[6].equals("glow"));
            case "kill" -> framesAt(pos(words, 1)).forEach(frame -> frame.kill(level));
            case "block" -> describe(pos(words, 1));
            case "use" -> {
                ItemFrame frame = framesAt(pos(words, 2)).findFirst().orElseThrow(() -> new IllegalArgumentException("No item frame in that block"));
                UseEntityCallback.EVENT.invoker().interact(player(words[1]), level, InteractionHand.MAIN_HAND, frame, new EntityHitResult(frame));
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "save" -> save();
            case "key" -> key(words[1]);
            case "click" -> {
                mouse(words);
                if (client().screen != null) {
                    client.screen.mouseClicked(mouseX, mouseY, 0);
                }
            }
            case "scroll" -> {
                mouse(words);
                if (client().screen != null) {
                    client.screen.mouseScrolled(mouseX, mouseY, 0, number(words, 3, 0));
                }
            }
            case "type" -> rest(line, 1).chars().forEach(character -> {
                if (client().screen != null) {
                    client.screen.charTyped((char) character);
                }
            });
            case "screenshot" -> screenshot(Path.of(words[1]));
            default -> System.out.println("Unknown verb: " + words[0]);
        }
    }

    private ServerPlayer join(String name, Set<Identifier> clientChannels, double x, double y, double z, double yaw, double pitch) {
        ServerPlayer player = new ServerPlayer(level, name);
        player.setPos(x, y, z);
        player.setRot((float) yaw, (float) pitch);
        player.connection = new ServerGamePacketListenerImpl(player, new Connection(clientChannels));
        server.getPlayerList().getPlayers().add(player);
        System.out.println(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), server);
        return player;
    }

    /**
     * Time stands still between tick verbs: server, client tick and frame advance only count
     * times, unlike the real game, which ticks about twenty times a second on its own.
     */
    private void tick(int count) {
        level.sentParticles.clear();
        for (int i = 0; i < count; i++) {
            if (client != null) {
                GLFW.glfwPollEvents();
            }
            server.tickServer();
            if (client != null) {
                clientTick();
                render();
            }
        }
        Map<String, double[]> summary = new TreeMap<>();
        for (ServerLevel.SentParticle particle : level.sentParticles) {
            double[] box = summary.computeIfAbsent(particle.type().id(), ignored -> new double[] {0, 1e9, 1e9, 1e9, -1e9, -1e9, -1e9});
            box[0] += particle.count();
            double[] point = {particle.x(), particle.y(), particle.z()};
            for (int axis = 0; axis < 3; axis++) {
                box[1 + axis] = Math.min(box[1 + axis], point[axis]);
                box[4 + axis] = Math.max(box[4 + axis], point[axis]);
            }
        }
        summary.forEach((type, box) -> System.out.printf("particles %s: %d from %.2f %.2f %.2f to %.2f %.2f %.2f%n",
                type, (long) box[0], box[1], box[2], box[3], box[4], box[5], box[6]));
    }

    private void clientTick() {
        syncLocalPlayer();
        Connection.Packet packet;
        while ((packet = client.connection.toClient.poll()) != null) {
            ClientPlayNetworking.receive(client, packet);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    // Stands in for the position packets: the client's player follows the server's.
    private void syncLocalPlayer() {
        client.player.setPos(localPlayer.position().x, localPlayer.position().y, localPlayer.position().z);
        client.player.setRot(localPlayer.getYRot(), localPlayer.getXRot());
        client.gameRenderer.getMainCamera().setup(client.player);
    }

    /**
     * Only a flat background, the HUD elements and the open screen are drawn; the world itself is
     * never rendered, unlike the real client.
     */
    private void render() {
        frame = new BufferedImage(Window.WIDTH, Window.HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame, Window.GUI_SCALE);
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF5A7FB0);
        HudElementRegistry.render(graphics, DeltaTracker.ONE);
        if (client.screen != null) {
            client.screen.extractRenderState(graphics, mouseX, mouseY, 1.0F);
        }
    }

    private void key(String name) {
        int code = switch (name) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "f1" -> GLFW.GLFW_KEY_F1;
            default -> name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : -1;
        };
        if (client().screen != null) {
            client.screen.keyPressed(new KeyEvent(code, 0, 0));
        } else if (code == GLFW.GLFW_KEY_F1) {
            client.options.hideGui = !client.options.hideGui;
        } else {
            KeyMapping.click(code);
        }
    }

    private void screenshot(Path file) {
        try {
            ImageIO.write(frame, "png", file.toFile());
            System.out.println("Saved screenshot " + file);
        } catch (IOException exception) {
            System.out.println("Could not save screenshot: " + exception.getMessage());
        }
    }

    private void describe(BlockPos pos) {
        System.out.println("block " + WorldText.coords(pos) + ": " + level.getBlockState(pos));
        if (level.getBlockEntity(pos) instanceof Container container) {
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                if (!container.getItem(slot).isEmpty()) {
                    System.out.println("  slot " + slot + ": " + container.getItem(slot));
                }
            }
        }
        framesAt(pos).forEach(frame -> System.out.println("  " + (frame instanceof GlowItemFrame ? "glow item frame" : "item frame")
                + " facing " + frame.getDirection() + " holding " + frame.getItem()));
    }

    private void save() {
        ServerLifecycleEvents.BEFORE_SAVE.invoker().onBeforeSave(server, true, false);
        try {
            WorldText.save(level, worldFile);
        } catch (IOException exception) {
            System.out.println("Could not save the world: " + exception.getMessage());
        }
        System.out.println("Saved the game");
    }

    private void stop() {
        System.out.println("Stopping the server");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        save();
    }

    private Stream<ItemFrame> framesAt(BlockPos pos) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(entity -> entity instanceof ItemFrame && entity.blockPosition().equals(pos))
                .map(entity -> (ItemFrame) entity);
    }

    private Container container(BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof Container container) {
            return container;
        }
        throw new IllegalArgumentException("No container at " + WorldText.coords(pos));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }

    private Minecraft client() {
        if (client == null) {
            throw new IllegalArgumentException("This verb needs the client (start without --server)");
        }
        return client;
    }

    private void mouse(String[] words) {
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static double number(String[] words, int index, double fallback) {
        return index < words.length ? Double.parseDouble(words[index]) : fallback;
    }

    private static String rest(String line, int wordsToSkip) {
        String rest = line;
        for (int i = 0; i < wordsToSkip; i++) {
            int space = rest.indexOf(' ');
            rest = space < 0 ? "" : rest.substring(space + 1);
        }
        return rest;
    }
}
