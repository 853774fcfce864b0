// Stand-in for Brigadier's StringArgumentType: here the greedy string that takes the rest of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public ParsedArgument<String> parse(String remaining) {
        return new ParsedArgument<>(remaining, remaining.length());
    }
}
