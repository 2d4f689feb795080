// Stand-in for Minecraft 1.19.2's net.minecraft.commands.SharedSuggestionProvider: permission check and prefix-filtered suggestions.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    boolean m_6761_(int level);

    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String prefix = builder.getRemainingLowerCase();
        // Only prefixes match, while the game also matches text after each underscore.
        for (String s : candidates) if (s.toLowerCase(Locale.ROOT).startsWith(prefix)) builder.suggest(s);
        return builder.buildFuture();
    }
}
