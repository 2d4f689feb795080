// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager: loads and caches templates from data/<ns>/structures/<path>.nbt on the classpath.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new HashMap<>();

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) { return cache.computeIfAbsent(id, StructureTemplateManager::read); }

    private static Optional<StructureTemplate> read(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            StructureTemplate template = new StructureTemplate();
            template.load(NbtIo.m_128939_(in));
            return Optional.of(template);
        } catch (IOException e) {
            // The game's manager logs a read error and returns an empty result; this stub throws
            // instead.
            throw new UncheckedIOException("Cannot read structure " + path, e);
        }
    }
}
