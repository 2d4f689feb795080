// Stand-in for Forge 43's net.minecraftforge.common.loot.LootModifierManager: reads the global loot modifier list and each modifier's JSON from the class path, decodes it with the codec registered for its type and applies it where its conditions hold.
package net.minecraftforge.common.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;

public final class LootModifierManager {
    private record Entry(IGlobalLootModifier modifier, JsonArray conditions) {}

    private static List<Entry> entries;

    private LootModifierManager() {}

    public static ObjectArrayList<ItemStack> apply(ResourceLocation table, ObjectArrayList<ItemStack> loot, LootContext context) {
        for (Entry e : entries()) if (holds(e.conditions, table)) loot = e.modifier.apply(loot, context);
        return loot;
    }

    private static boolean holds(JsonArray conditions, ResourceLocation table) {
        for (JsonElement c : conditions) {
            JsonObject o = c.getAsJsonObject();
            // Only forge:loot_table_id conditions are understood, and any other condition type
            // makes the modifier skip; Forge evaluates every registered loot condition.
            if (!o.get("condition").getAsString().equals("forge:loot_table_id")
                    || !new ResourceLocation(o.get("loot_table_id").getAsString()).equals(table)) return false;
        }
        return true;
    }

    private static synchronized List<Entry> entries() {
        // Entries are read from the class path once and kept for the life of the process; Forge
        // reloads them from data packs on each resource reload.
        if (entries != null) return entries;
        List<Entry> out = new ArrayList<>();
        ClassLoader loader = LootModifierManager.class.getClassLoader();
        try {
            for (URL list : Collections.list(loader.getResources("data/forge/loot_modifiers/global_loot_modifiers.json"))) {
                JsonObject json = read(list);
                if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                for (JsonElement name : json.getAsJsonArray("entries")) {
                    ResourceLocation id = new ResourceLocation(name.getAsString());
                    URL file = loader.getResource("data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json");
                    if (file == null) throw new IllegalStateException("Missing loot modifier " + id);
                    JsonObject mod = read(file);
                    ResourceLocation type = new ResourceLocation(mod.get("type").getAsString());
                    Codec<? extends IGlobalLootModifier> codec = Registry.root(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                            .m_206081_(ResourceKey.m_135785_(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, type)).m_203334_();
                    out.add(new Entry(codec.parse(mod), mod.has("conditions") ? mod.getAsJsonArray("conditions") : new JsonArray()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries = out;
    }

    private static JsonObject read(URL url) throws IOException {
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) { return JsonParser.parseReader(r).getAsJsonObject(); }
    }
}
