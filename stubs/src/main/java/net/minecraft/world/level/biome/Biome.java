// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.biome.Biome: a biome, identified through its registry holder, with the kinds its natural spawning picks from (monsters in the dark, creatures by day).
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class Biome {
    public final List<ResourceLocation> monsters = new ArrayList<>(), creatures = new ArrayList<>();

    // Vanilla plains, as far as this host has its spawners' kinds.
    public static Biome plains() {
        Biome plains = new Biome();
        for (String id : List.of("zombie", "skeleton", "spider")) plains.monsters.add(new ResourceLocation(id));
        for (String id : List.of("sheep", "pig", "chicken", "cow")) plains.creatures.add(new ResourceLocation(id));
        return plains;
    }
}
