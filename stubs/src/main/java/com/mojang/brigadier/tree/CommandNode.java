// Stand-in for Brigadier's CommandNode: a literal or argument node with its children and command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> argumentType;
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> argumentType, Command<S> command) {
        this.name = name;
        this.argumentType = argumentType;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    // Null for a literal node.
    public ArgumentType<?> getArgumentType() {
        return argumentType;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Map<String, CommandNode<S>> getChildren() {
        return children;
    }

    /**
     * A child with an existing name replaces the old node here, whereas Brigadier merges the new
     * node's command and children into it.
     */
    public void addChild(CommandNode<S> child) {
        children.put(child.getName(), child);
    }
}
