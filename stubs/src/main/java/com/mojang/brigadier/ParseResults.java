// Stand-in for Brigadier's com.mojang.brigadier.ParseResults: a command line and the context it was parsed with.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;

public class ParseResults<S> {
    private final String input;
    private final CommandContextBuilder<S> context;

    public ParseResults(String input, CommandContextBuilder<S> context) {
        this.input = input;
        this.context = context;
    }

    public CommandContextBuilder<S> getContext() { return context; }
}
