// Stand-in for Brigadier's ArgumentType: parses an argument from the rest of the input.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    // Returns the parsed value and how many characters of the remaining input it used.
    ParsedArgument<T> parse(String remaining);

    record ParsedArgument<T>(T value, int length) {
    }
}
