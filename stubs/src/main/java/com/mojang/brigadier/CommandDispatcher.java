// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: command tree, space-separated parsing, execution and completion.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        // Input is split on single spaces, so quoted arguments are not supported and a doubled
        // space yields an empty token that fails; Brigadier reads arguments with a StringReader
        // instead.
        for (String token : input.split(" ", -1)) node = step(node, token, source, args);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    private CommandNode<S> step(CommandNode<S> node, String token, S source, Map<String, Object> args) throws CommandSyntaxException {
        for (CommandNode<S> c : node.getChildren())
            if (c.isLiteral() && c.getName().equals(token) && c.canUse(source)) return c;
        CommandSyntaxException failure = null;
        for (CommandNode<S> c : node.getChildren()) {
            if (c.isLiteral() || !c.canUse(source)) continue;
            try {
                args.put(c.getName(), c.getType().parse(token));
                return c;
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command at '" + token + "'");
    }
}
