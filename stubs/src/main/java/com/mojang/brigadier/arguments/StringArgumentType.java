// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType: single unquoted word argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    /**
     * Only word() exists here; Brigadier's quoted string() and rest-of-line greedyString() forms
     * are absent.
     */
    public static StringArgumentType word() { return new StringArgumentType(); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        if (token.isEmpty() || !token.chars().allMatch(c -> Character.isLetterOrDigit(c) && c < 128 || "_-.+".indexOf(c) >= 0))
            throw new CommandSyntaxException("Expected a word, found '" + token + "'");
        return token;
    }
}
