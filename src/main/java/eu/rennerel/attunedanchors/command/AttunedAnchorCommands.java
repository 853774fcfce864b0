/*
 * Registers the mod's chat commands under two root literals and sends each subcommand to a
 * handler. Each handler checks one permission, calls the shared manager, and reports the outcome.
 * Handlers return Brigadier results: 1 or a count on success, 0 on refusal or failure. Every
 * message goes through renderBox, which frames the lines between two identical dividers styled
 * from the palette. The spawn subtree is generated from the color and icon enums, so the literals
 * it accepts always match those enums.
 */
package eu.rennerel.attunedanchors.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import eu.rennerel.attunedanchors.AttunedAnchors;
import eu.rennerel.attunedanchors.ChatPalette;
import eu.rennerel.attunedanchors.ModInfo;
import eu.rennerel.attunedanchors.model.AnchorType;
import eu.rennerel.attunedanchors.model.MarkerColor;
import eu.rennerel.attunedanchors.model.MarkerIcon;
import eu.rennerel.attunedanchors.model.WaypointRecord;
import eu.rennerel.attunedanchors.world.AnchorBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static-only holder for command wiring and chat formatting; the private constructor prevents
 * instances.
 */
public final class AttunedAnchorCommands {
    /**
     * Both roots get identical trees, so every subcommand works as /anchor ... or /an ....
     */
    public static final String PRIMARY = "anchor";
    public static final String ALIAS = "an";
    private static final String NAME_ARG = "name";
    private static final String SPAWN_USAGE = "/anchor spawn <local | global> [<color> [<icon> [<name>]]]";
    /**
     * Dash count on each side of the divider title; with 12, each rail is "------------".
     */
    private static final int DIVIDER_DASHES = 12;

    private AttunedAnchorCommands() {
    }

    /**
     * Adds a listener to Fabric's registration event, so the trees are built whenever that event
     * fires. The alias is a second full tree built by rootCommand, not a Brigadier redirect.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            for (String root : new String[] {PRIMARY, ALIAS}) {
                dispatcher.register(rootCommand(root));
            }
        });
    }

    /**
     * Typing the bare root shows the full help. "teleport" has no executes of its own, so it fails
     * as a syntax error unless a name follows. The greedy argument takes the rest of the input, so
     * names may contain spaces.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> rootCommand(String name) {
        return Commands.literal(name)
                .executes(context -> showHelp(context.getSource()))
                .then(helpCommand())
                .then(Commands.literal("about")
                        .executes(context -> showAbout(context.getSource())))
                .then(spawnCommand("spawn"))
                .then(Commands.literal("despawn")
                        .executes(context -> despawn(context.getSource())))
                .then(Commands.literal("list")
                        .executes(context -> list(context.getSource())))
                .then(Commands.literal("remove")
                        .executes(context -> remove(context.getSource())))
                .then(Commands.literal("teleport")
                        .then(Commands.argument(NAME_ARG, StringArgumentType.greedyString())
                        .executes(context -> teleport(context.getSource(), StringArgumentType.getString(context, NAME_ARG)))));
    }

    /**
     * Bare "help" prints the full command list, while each topic prints one usage line and its
     * description.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> helpCommand() {
        return Commands.literal("help")
                .executes(context -> showHelp(context.getSource()))
                .then(topic("about", "/anchor about", "Shows the installed Attuned Anchors version, author, Modrinth page, and report link."))
                .then(topic("spawn", SPAWN_USAGE, "Spawns and registers a complete Local or Global Anchor."))
                .then(topic("despawn", "/anchor despawn", "Despawns the nearest registered anchor structure within 32 blocks."))
                .then(topic("list", "/anchor list", "Lists anchors visible to you."))
                .then(topic("remove", "/anchor remove", "Forgets the nearest anchor record without breaking blocks."))
                .then(topic("teleport", "/anchor teleport <name>", "Teleports to a named attuned anchor."));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> topic(String name, String usage, String description) {
        return Commands.literal(name)
                .executes(context -> showTopic(context.getSource(), usage, description));
    }

    /**
     * Only "local" and "global" are accepted after spawn, and each maps to its AnchorType.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> spawnCommand(String name) {
        return Commands.literal(name)
                .then(spawnType("local", AnchorType.LOCAL))
                .then(spawnType("global", AnchorType.GLOBAL));
    }

    /**
     * Builds type → color → icon → name so that each optional part is reachable only after the one
     * before it. Omitted parts fall back to defaults: "/anchor spawn local" runs spawn(LOCAL,
     * null, GOLD, ANCHOR), and giving a color alone keeps the ANCHOR icon. The tree holds one icon
     * node per color-icon pair, each with its own name argument.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> spawnType(String name, AnchorType type) {
        LiteralArgumentBuilder<CommandSourceStack> typeCommand = Commands.literal(name)
                .executes(context -> spawn(context.getSource(), type, null, MarkerColor.GOLD, MarkerIcon.ANCHOR));

        // Each lambda captures that iteration's color and icon, so every node spawns with its own
        // pair.
        for (MarkerColor color : MarkerColor.values()) {
            LiteralArgumentBuilder<CommandSourceStack> colorCommand = Commands.literal(color.id())
                    .executes(context -> spawn(context.getSource(), type, null, color, MarkerIcon.ANCHOR));
            for (MarkerIcon icon : MarkerIcon.values()) {
                colorCommand.then(Commands.literal(icon.id())
                        .executes(context -> spawn(context.getSource(), type, null, color, icon))
                        .then(nameArgument(type, color, icon)));
            }
            typeCommand.then(colorCommand);
        }

        return typeCommand;
    }

    /**
     * The greedy string makes the name the final argument, swallowing every remaining word.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> nameArgument(AnchorType type, MarkerColor color, MarkerIcon icon) {
        return Commands.argument(NAME_ARG, StringArgumentType.greedyString())
                .executes(context -> spawn(context.getSource(), type, StringArgumentType.getString(context, NAME_ARG), color, icon));
    }

    /**
     * Always succeeds with 1, since help has no failure path.
     */
    private static int showHelp(CommandSourceStack source) {
        renderBox(source, List.of(helpLines()));
        return 1;
    }

    private static Component[] helpLines() {
        return new Component[] {
                title("Attuned Anchors commands:"),
                info("/anchor help [about | spawn | despawn | list | remove | teleport]"),
                info("/anchor about"),
                info(SPAWN_USAGE),
                info("/anchor despawn"),
                info("/anchor list"),
                info("/anchor remove"),
                info("/anchor teleport <name>"),
                label("Colors: ", choices(Arrays.stream(MarkerColor.values()).map(MarkerColor::id).toArray(String[]::new))),
                label("Icons: ", "use command suggestions; includes core icons, banner patterns, and spawn eggs."),
                label("Alias: ", "/an"),
                label("Notation: ", "<...> = required choice, [...] = optional.")
        };
    }

    /**
     * The version is read from ModInfo at call time. The empty literal line becomes a blank chat
     * line inside the box.
     */
    private static int showAbout(CommandSourceStack source) {
        renderBox(source, List.of(
                title("Attuned Anchors " + ModInfo.version()),
                label("Studio: ", "Example Studio"),
                Component.literal("Modrinth: ").withStyle(ChatPalette.LABEL)
                        .append(link("Modrinth Page", "https://mods.example/attuned-anchors")),
                Component.literal("Report: ").withStyle(ChatPalette.LABEL)
                        .append(link("Issues", "https://issues.example/attuned-anchors/issues")),
                Component.literal(""),
                label("Author: ", "Alex \"Sample\" Doe")
        ));
        return 1;
    }

    /**
     * Joins the options with " | "; for example {"a", "b"} becomes "a | b".
     */
    private static String choices(String[] values) {
        return Arrays.stream(values).collect(Collectors.joining(" | "));
    }

    private static int showTopic(CommandSourceStack source, String usage, String description) {
        renderBox(source, List.of(
                info(usage),
                Component.literal(description).withStyle(ChatPalette.LABEL)
        ));
        return 1;
    }

    /**
     * getPlayerOrException throws CommandSyntaxException for non-player sources, so console calls
     * fail before any permission check. Permission is checked before building, so unauthorized
     * players never reach the manager. A failed build shows the manager's own message and returns
     * 0.
     */
    private static int spawn(CommandSourceStack source, AnchorType type, String name, MarkerColor color, MarkerIcon icon) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!AttunedAnchors.ADMIN_PERMISSIONS.canSpawn(player)) {
            renderBox(source, List.of(error("You do not have permission to spawn attuned anchors.")));
            return 0;
        }
        AnchorBuilder.BuildResult result = AttunedAnchors.MANAGER.build(player, type, name, color, icon);
        if (!result.success()) {
            renderBox(source, List.of(error(result.message())));
            return 0;
        }
        // Affects only the confirmation text; build gets the raw name. For example, "  Home "
        // shows as "Home", while null or blank shows "Waypoint".
        String label = name != null && !name.isBlank() ? name.trim() : "Waypoint";
        renderBox(source, List.of(success("Spawned " + type.displayName() + " \"" + label + "\" in front of you.")));
        return 1;
    }

    /**
     * Returns the number of listed records, so three visible anchors give 3. An empty list still
     * returns 1, because showing "none" counts as success.
     */
    private static int list(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!AttunedAnchors.ADMIN_PERMISSIONS.canList(player)) {
            renderBox(source, List.of(error("You do not have permission to list attuned anchors.")));
            return 0;
        }
        List<WaypointRecord> records = AttunedAnchors.MANAGER.visibleTo(player);
        if (records.isEmpty()) {
            renderBox(source, List.of(info("No visible attuned anchors.")));
            return 1;
        }
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(title("Visible attuned anchors:"));
        // Each row reads - "name" Type at x y z, with each part styled separately.
        for (WaypointRecord record : records) {
            MutableComponent row = Component.literal("- ").withStyle(ChatPalette.LABEL)
                    .append(Component.literal("\"" + record.name() + "\" ").withStyle(ChatPalette.VALUE))
                    .append(Component.literal(record.type().displayName()).withStyle(ChatPalette.TITLE))
                    .append(Component.literal(" at ").withStyle(ChatPalette.LABEL))
                    .append(Component.literal(record.x() + " " + record.y() + " " + record.z()).withStyle(ChatPalette.SUCCESS));
            // Inactive records get their status appended in warning style; active ones get no tag.
            if (!record.active()) {
                row.append(Component.literal(" [" + record.status() + "]").withStyle(ChatPalette.WARNING));
            }
            lines.add(row);
        }
        renderBox(source, lines);
        return records.size();
    }

    /**
     * Matching trims and lowercases both sides, so "  HOME " finds a record named "home".
     * Candidates come from menuRecordsFor rather than visibleTo, which list uses.
     */
    private static int teleport(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!AttunedAnchors.ADMIN_PERMISSIONS.canTeleport(player)) {
            renderBox(source, List.of(error("You do not have permission to teleport to attuned anchors.")));
            return 0;
        }
        String normalizedName = normalize(name);
        List<WaypointRecord> matches = AttunedAnchors.MANAGER.menuRecordsFor(player).stream()
                .filter(record -> normalize(record.name()).equals(normalizedName))
                .toList();
        if (matches.isEmpty()) {
            renderBox(source, List.of(error("No attuned anchor named \"" + name.trim() + "\" found.")));
            return 0;
        }
        // An ambiguous name is refused rather than choosing one, because names are not unique
        // keys.
        if (matches.size() > 1) {
            renderBox(source, List.of(error("Multiple attuned anchors are named \"" + name.trim() + "\". Rename one before using teleport by name.")));
            return 0;
        }
        // Uses the single match's id, not its name. The result is 1 only when the manager reports
        // teleported().
        return AttunedAnchors.MANAGER.teleportToAnchor(player, matches.getFirst().id()).teleported() ? 1 : 0;
    }

    /**
     * The empty Optional case is reported as "nothing found" and returns 0. Per the help text,
     * remove forgets the record without breaking blocks.
     */
    private static int remove(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!AttunedAnchors.ADMIN_PERMISSIONS.canRemove(player)) {
            renderBox(source, List.of(error("You do not have permission to remove attuned anchors.")));
            return 0;
        }
        return AttunedAnchors.MANAGER.removeNearest(player)
                .map(record -> {
                    renderBox(source, List.of(success("Removed \"" + record.name() + "\" attuned anchor.")));
                    return 1;
                })
                .orElseGet(() -> {
                    renderBox(source, List.of(error("No manageable attuned anchor found within 32 blocks.")));
                    return 0;
                });
    }

    /**
     * Mirrors remove, but calls despawnNearest, which the help text describes as despawning the
     * structure itself.
     */
    private static int despawn(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!AttunedAnchors.ADMIN_PERMISSIONS.canDespawn(player)) {
            renderBox(source, List.of(error("You do not have permission to despawn attuned anchors.")));
            return 0;
        }
        return AttunedAnchors.MANAGER.despawnNearest(player)
                .map(record -> {
                    renderBox(source, List.of(success("Despawned \"" + record.name() + "\" attuned anchor structure.")));
                    return 1;
                })
                .orElseGet(() -> {
                    renderBox(source, List.of(error("No manageable attuned anchor found within 32 blocks.")));
                    return 0;
                });
    }

    /**
     * Wraps plain text in a literal component before sending.
     */
    private static void send(CommandSourceStack source, String message) {
        source.sendSystemMessage(Component.literal(message));
    }

    /**
     * Every line of output passes through here as a separate system message.
     */
    private static void send(CommandSourceStack source, Component message) {
        source.sendSystemMessage(message);
    }

    /**
     * URI.create throws IllegalArgumentException on a malformed string, so callers must pass a
     * valid URI. Hovering shows the raw URL, and clicking opens it.
     */
    private static Component link(String label, String url) {
        return Component.literal(label)
                .withStyle(style -> style.withColor(ChatPalette.LINK)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal(url))));
    }

    private static Component title(String message) {
        return Component.literal(message).withStyle(ChatPalette.TITLE);
    }

    /**
     * Info lines use the palette's WARNING style, not a separate info color.
     */
    private static Component info(String message) {
        return Component.literal(message).withStyle(ChatPalette.WARNING);
    }

    private static Component success(String message) {
        return Component.literal(message).withStyle(ChatPalette.SUCCESS);
    }

    private static Component error(String message) {
        return Component.literal(message).withStyle(ChatPalette.ERROR);
    }

    private static Component label(String label, String value) {
        return Component.literal(label).withStyle(ChatPalette.LABEL)
                .append(Component.literal(value).withStyle(ChatPalette.VALUE));
    }

    /**
     * The single divider component is built once and sent both above and below the lines. Each
     * line becomes its own chat message.
     */
    private static void renderBox(CommandSourceStack source, List<Component> lines) {
        Component divider = divider();
        send(source, divider);
        lines.forEach(line -> send(source, line));
        send(source, divider);
    }

    /**
     * Renders "| ------------ <[ Attuned Anchors ]> ------------ |", with the frame, accent and
     * title parts each styled separately.
     */
    private static Component divider() {
        String rail = "-".repeat(DIVIDER_DASHES);
        return Component.literal("| ").withStyle(ChatPalette.FRAME)
                .append(Component.literal(rail + " ").withStyle(ChatPalette.FRAME))
                .append(Component.literal("<[ ").withStyle(ChatPalette.ACCENT))
                .append(Component.literal("Attuned Anchors").withStyle(ChatPalette.TITLE))
                .append(Component.literal(" ]>").withStyle(ChatPalette.ACCENT))
                .append(Component.literal(" " + rail).withStyle(ChatPalette.FRAME))
                .append(Component.literal(" |").withStyle(ChatPalette.FRAME));
    }

    /**
     * Null maps to "", so a record with no name can never match a non-empty query. Locale.ROOT
     * keeps lowercasing independent of the server's default locale.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
