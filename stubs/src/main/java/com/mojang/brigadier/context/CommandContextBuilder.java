// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContextBuilder: the source a command is being parsed for.
package com.mojang.brigadier.context;

public class CommandContextBuilder<S> {
    private final S source;

    public CommandContextBuilder(S source) { this.source = source; }

    public S getSource() { return source; }
}
