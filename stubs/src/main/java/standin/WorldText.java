// Part of the stand-in host: the world's blocks, barrel contents and item frames as a plain text file, and block
// states written as minecraft:id[property=value,...].
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

final class WorldText {
    private WorldText() {
    }

    static BlockState parseState(String text) {
        int bracket = text.indexOf('[');
        Identifier id = Identifier.parse(bracket < 0 ? text : text.substring(0, bracket));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            throw new IllegalArgumentException("Unknown block type '" + id + "'");
        }
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.lastIndexOf(']')).split(",")) {
                String[] parts = pair.split("=", 2);
                Property<?> property = block.getProperties().stream().filter(candidate -> candidate.getName().equals(parts[0])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Block " + id + " has no property '" + parts[0] + "'"));
                state = with(state, property, parts[1]);
            }
        }
        return state;
    }

    private static <T> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static String formatState(BlockState state) {
        String properties = state.getBlock().getProperties().stream()
                .sorted(java.util.Comparator.comparing(Property::getName))
                .map(property -> property.getName() + "=" + ((Property) property).getName(state.getValue(property)))
                .collect(Collectors.joining(","));
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()) + (properties.isEmpty() ? "" : "[" + properties + "]");
    }

    static ItemStack stack(String itemId, String customName) {
        Identifier id = Identifier.parse(itemId);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown item '" + id + "'");
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id));
        if (customName != null && !customName.isEmpty()) {
            stack.setCustomName(Component.literal(customName));
        }
        return stack;
    }

    static ItemFrame frame(ServerLevel level, BlockPos pos, Direction facing, String itemId, boolean glow) {
        ItemFrame frame = glow ? new GlowItemFrame(level, pos, facing) : new ItemFrame(level, pos, facing);
        frame.setItem(stack(itemId, null), false);
        level.addFreshEntity(frame);
        return frame;
    }

    static void save(ServerLevel level, Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        // Only each stored item's id and custom name are written, and load rebuilds a single plain
        // item from them, so stack counts and other item data are lost, unlike a Minecraft save,
        // which keeps the whole stack.
        level.blocks().forEach((pos, state) -> {
            lines.add("block " + coords(pos) + " " + formatState(state));
            if (level.getBlockEntity(pos) instanceof Container container) {
                for (int slot = 0; slot < container.getContainerSize(); slot++) {
                    ItemStack stack = container.getItem(slot);
                    if (!stack.isEmpty()) {
                        String name = stack.getCustomName() == null ? "" : " " + stack.getCustomName().getString();
                        lines.add("item " + coords(pos) + " " + slot + " " + stack.getItem() + name);
                    }
                }
            }
        });
        // Item frames are the only entities written, and their rotation is not kept, whereas
        // Minecraft saves every entity with its full state.
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof ItemFrame frame) {
                lines.add("frame " + coords(frame.getPos()) + " " + frame.getDirection() + " " + frame.getItem().getItem() + (frame instanceof GlowItemFrame ? " glow" : ""));
            }
        }
        Files.createDirectories(file.getParent());
        Files.write(file, lines);
    }

    static void load(ServerLevel level, Path file) throws IOException {
        if (Files.notExists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file)) {
            String[] parts = line.split(" ", 7);
            BlockPos pos = new BlockPos(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
            switch (parts[0]) {
                case "block" -> level.setBlock(pos, parseState(parts[4]), Block.UPDATE_ALL);
                case "item" -> ((Container) level.getBlockEntity(pos)).setItem(Integer.parseInt(parts[4]), stack(parts[5], parts.length > 6 ? parts[6] : null));
                case "frame" -> frame(level, pos, Direction.byName(parts[4]), parts[5], parts.length > 6);
                default -> throw new IOException("Unknown line in " + file + ": " + line);
            }
        }
    }

    static String coords(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
