// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions: completion texts for a range of the input.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(int start, List<String> list) {}
