// Stand-in for Brigadier's CommandDispatcher: the command tree, and running a typed command through it.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        int cursor = 0;
        while (cursor < input.length()) {
            if (node != root) {
                if (input.charAt(cursor) != ' ') {
                    throw unknown(input, cursor);
                }
                cursor++;
            }
            String remaining = input.substring(cursor);
            int end = remaining.indexOf(' ');
            String word = end < 0 ? remaining : remaining.substring(0, end);
            CommandNode<S> next = node.getChildren().get(word);
            if (next != null && next.getArgumentType() == null) {
                cursor += word.length();
            } else {
                // Only the first argument child is tried, whereas Brigadier tries every argument
                // child and keeps the best parse.
                next = node.getChildren().values().stream().filter(child -> child.getArgumentType() != null).findFirst().orElse(null);
                if (next == null || remaining.isEmpty()) {
                    throw unknown(input, cursor);
                }
                ArgumentType.ParsedArgument<?> parsed = next.getArgumentType().parse(remaining);
                arguments.put(next.getName(), parsed.value());
                cursor += parsed.length();
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw unknown(input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandSyntaxException unknown(String input, int cursor) {
        String context = (cursor > 10 ? "..." : "") + input.substring(Math.max(0, cursor - 10));
        return new CommandSyntaxException("Unknown or incomplete command, see below for error\n" + context + "<--[HERE]");
    }
}
