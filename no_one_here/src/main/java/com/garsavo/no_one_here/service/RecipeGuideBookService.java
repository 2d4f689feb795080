/*
 * Hands each player a written guide book and a camera on login, once per guide version, and stores
 * that version in the player's persistent data. The book is built entirely in code: each page is a
 * component tree made of translated text, coloured literal text, clickable page links and glyphs
 * from the mod's icons font. Each tree is then serialized to a JSON string and stored in the
 * book's pages list. Recipe pages lay out icons in rows of three cells to form a grid, and each
 * known icon carries a hover tooltip with the item's name.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds no instance state, and every call builds fresh components, so one instance can serve every
 * login.
 */
public final class RecipeGuideBookService {

    private static final String GIVEN_TAG = "no_one_here.recipe_guide_given";
    private static final String VERSION_TAG = "no_one_here.recipe_guide_version";
    /**
     * Raising this makes every player whose stored version is lower get a new book and camera on
     * their next login, including players who already got an earlier one.
     */
    private static final int GUIDE_VERSION = 13;
    /**
     * Font the icon strings are drawn with; the characters below are only meaningful as glyphs in
     * this font.
     */
    private static final ResourceLocation ICON_FONT = new ResourceLocation("no_one_here", "icons");

    /**
     * Private-use characters. iconHover maps each of them to a name shown on hover, so a new icon
     * constant needs a matching branch there or it renders without a tooltip.
     */
    private static final String RADIO_ICON = "\uE100";
    private static final String GOGGLES_ICON = "\uE101";
    private static final String BATTERY_ICON = "\uE102";
    private static final String AMETHYST_ICON = "\uE104";
    private static final String COPPER_ICON = "\uE105";
    private static final String REDSTONE_ICON = "\uE106";
    private static final String IRON_ICON = "\uE107";
    private static final String REDSTONE_BLOCK_ICON = "\uE108";
    private static final String DIAMOND_HELMET_ICON = "\uE109";
    private static final String LANTERN_ICON = "\uE10A";
    private static final String EXTERNAL_RADIO_ICON = "\uE10B";
    private static final String ANTENNA_ICON = "\uE10C";
    private static final String SPEAKER_ICON = "\uE10D";

    public void onPlayerLoggedIn(ServerPlayer player) {
        CompoundTag persistentData = player.getPersistentData();
        // Skips players whose stored version is at or above GUIDE_VERSION, so the gift repeats
        // only when the constant is raised.
        if (persistentData.m_128451_(VERSION_TAG) >= GUIDE_VERSION) {
            return;
        }

        ItemStack book = createBook();
        // When m_36054_ reports false, the same stack is handed to m_36176_ as a fallback. The
        // camera below follows the same pattern.
        if (!player.m_150109_().m_36054_(book)) {
            player.m_36176_(book, false);
        }
        ItemStack camera = new ItemStack(ModItems.CAMERA.get());
        if (!player.m_150109_().m_36054_(camera)) {
            player.m_36176_(camera, false);
        }
        // Written only after both items were handed out. The version tag is what the check above
        // reads, so without it the items would be given again on every login.
        persistentData.m_128379_(GIVEN_TAG, true);
        persistentData.m_128405_(VERSION_TAG, GUIDE_VERSION);
    }

    private ItemStack createBook() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        // The title is resolved to a plain string once, when the book is built. The pages keep
        // their translation keys and are resolved when the book is read.
        tag.m_128359_("title", Component.m_237115_("book.no_one_here.recipe_guide.title").getString());
        tag.m_128359_("author", "Survey Team");

        // Links count pages from 1 in the order they are added here: 1 intro, 2 contents, 3 radio,
        // 12 goggles, 15 battery, and 17 for the first of four structure pages. Inserting or
        // removing a page shifts every later number, so the link targets must be changed along
        // with it.
        ListTag pages = new ListTag();
        pages.add(page(tr("book.no_one_here.recipe_guide.page1", ChatFormatting.BLACK)));
        // Contents page, page 2; the back link on the last page returns here.
        pages.add(page(tr("book.no_one_here.recipe_guide.contents.title", ChatFormatting.DARK_AQUA)
                .m_7220_(text("\n\n", ChatFormatting.BLACK))
                .m_7220_(link("book.no_one_here.recipe_guide.radio.title", 3)).m_7220_(text("\n", ChatFormatting.BLACK))
                .m_7220_(link("book.no_one_here.recipe_guide.goggles.title", 12)).m_7220_(text("\n", ChatFormatting.BLACK))
                .m_7220_(link("book.no_one_here.recipe_guide.battery.title", 15)).m_7220_(text("\n", ChatFormatting.BLACK))
                .m_7220_(link("book.no_one_here.recipe_guide.structure.title", 17))
                .m_7220_(text("\n\n", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.contents.hint", ChatFormatting.DARK_GRAY))));

        pages.add(page(iconTitle(RADIO_ICON, "book.no_one_here.recipe_guide.radio.title")
                .m_7220_(tr("book.no_one_here.recipe_guide.radio.intro", ChatFormatting.BLACK))));
        pages.add(page(tr("book.no_one_here.recipe_guide.radio.use.title", ChatFormatting.DARK_AQUA)
                .m_7220_(tr("book.no_one_here.recipe_guide.radio.use", ChatFormatting.BLACK))));
        pages.add(page(tr("book.no_one_here.recipe_guide.radio.frequency.title", ChatFormatting.DARK_AQUA)
                .m_7220_(tr("book.no_one_here.recipe_guide.radio.frequency", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.radio.frequency.note", ChatFormatting.DARK_GRAY))));
        pages.add(page(tr("book.no_one_here.recipe_guide.radio.voice.title", ChatFormatting.DARK_AQUA)
                .m_7220_(tr("book.no_one_here.recipe_guide.radio.voice", ChatFormatting.BLACK))));
        pages.add(page(tr("book.no_one_here.recipe_guide.radio.text.title", ChatFormatting.DARK_AQUA)
                .m_7220_(tr("book.no_one_here.recipe_guide.radio.text", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.radio.text.note", ChatFormatting.DARK_GRAY))));
        // Crafting grid drawn as three rows of three cells. Null cells render as blank padding so
        // the icons in the other columns stay aligned.
        pages.add(page(tr("book.no_one_here.recipe_guide.radio.craft.title", ChatFormatting.DARK_AQUA)
                .m_7220_(text("\n\n", ChatFormatting.BLACK))
                .m_7220_(recipeRow("      ", null, AMETHYST_ICON, null, "   "))
                .m_7220_(recipeRow("      ", COPPER_ICON, REDSTONE_ICON, COPPER_ICON, "   "))
                .m_7220_(recipeRow("      ", IRON_ICON, BATTERY_ICON, IRON_ICON, "   "))
                .m_7220_(text("\n", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.radio.craft.note", ChatFormatting.BLACK))));
        pages.add(page(tr("book.no_one_here.recipe_guide.external_radio.craft.title", ChatFormatting.DARK_AQUA)
                .m_7220_(text("\n", ChatFormatting.BLACK)).m_7220_(icon(EXTERNAL_RADIO_ICON))
                .m_7220_(text("\n\n", ChatFormatting.BLACK))
                .m_7220_(recipeRow("      ", ANTENNA_ICON, REDSTONE_ICON, IRON_ICON, "   "))
                .m_7220_(recipeRow("      ", SPEAKER_ICON, BATTERY_ICON, SPEAKER_ICON, "   "))
                .m_7220_(recipeRow("      ", IRON_ICON, IRON_ICON, IRON_ICON, "   "))
                .m_7220_(text("\n", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.external_radio.craft.note", ChatFormatting.DARK_GRAY))));
        pages.add(page(tr("book.no_one_here.recipe_guide.radio_speaker.craft.title", ChatFormatting.DARK_AQUA)
                .m_7220_(text("\n\n", ChatFormatting.BLACK)).m_7220_(recipeRow("      ", null, IRON_ICON, null, "   "))
                .m_7220_(recipeRow("      ", REDSTONE_ICON, COPPER_ICON, REDSTONE_ICON, "   "))
                .m_7220_(recipeRow("      ", null, IRON_ICON, null, "   ")).m_7220_(text("\n", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.radio_speaker.craft.note", ChatFormatting.BLACK))));
        pages.add(page(tr("book.no_one_here.recipe_guide.radio_antenna.craft.title", ChatFormatting.DARK_AQUA)
                .m_7220_(text("\n\n", ChatFormatting.BLACK)).m_7220_(recipeRow("      ", null, IRON_ICON, null, "   "))
                .m_7220_(recipeRow("      ", null, COPPER_ICON, null, "   "))
                .m_7220_(recipeRow("      ", null, IRON_ICON, null, "   ")).m_7220_(text("\n", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.radio_antenna.craft.note", ChatFormatting.BLACK))));

        pages.add(page(iconTitle(GOGGLES_ICON, "book.no_one_here.recipe_guide.goggles.title")
                .m_7220_(tr("book.no_one_here.recipe_guide.goggles.intro", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.goggles.note", ChatFormatting.DARK_GRAY))));
        pages.add(page(tr("book.no_one_here.recipe_guide.goggles.data.title", ChatFormatting.DARK_AQUA)
                .m_7220_(tr("book.no_one_here.recipe_guide.goggles.data", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.goggles.data.note", ChatFormatting.DARK_GRAY))));
        // The goggles recipe is shown as three icons joined by plus signs rather than as a grid.
        pages.add(page(tr("book.no_one_here.recipe_guide.goggles.craft.title", ChatFormatting.DARK_AQUA)
                .m_7220_(text("\n\n", ChatFormatting.BLACK)).m_7220_(icon(DIAMOND_HELMET_ICON))
                .m_7220_(text("   +   ", ChatFormatting.BLACK)).m_7220_(icon(LANTERN_ICON))
                .m_7220_(text("   +   ", ChatFormatting.BLACK)).m_7220_(icon(REDSTONE_ICON))
                .m_7220_(text("\n\n", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.goggles.craft.note", ChatFormatting.BLACK))));

        pages.add(page(iconTitle(BATTERY_ICON, "book.no_one_here.recipe_guide.battery.title")
                .m_7220_(tr("book.no_one_here.recipe_guide.battery.intro", ChatFormatting.BLACK))));
        // These rows use a wider indent and separator than the radio rows, which places this grid
        // differently on its page.
        pages.add(page(tr("book.no_one_here.recipe_guide.battery.craft.title", ChatFormatting.DARK_AQUA)
                .m_7220_(text("\n\n", ChatFormatting.BLACK))
                .m_7220_(recipeRow("       ", IRON_ICON, IRON_ICON, IRON_ICON, "    "))
                .m_7220_(recipeRow("       ", IRON_ICON, REDSTONE_BLOCK_ICON, IRON_ICON, "    "))
                .m_7220_(recipeRow("       ", IRON_ICON, IRON_ICON, IRON_ICON, "    "))
                .m_7220_(text("\n", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.battery.craft.note", ChatFormatting.BLACK))
                .m_7220_(tr("book.no_one_here.recipe_guide.battery.craft.note2", ChatFormatting.DARK_GRAY))));

        // The four structure pages repeat the same title, and only the contents link points at the
        // first of them, page 17.
        pages.add(page(tr("book.no_one_here.recipe_guide.structure.title", ChatFormatting.DARK_AQUA)
                .m_7220_(tr("book.no_one_here.recipe_guide.structure.page1", ChatFormatting.BLACK))
                .m_7220_(obfuscated("book.no_one_here.recipe_guide.structure.obf1"))));
        pages.add(page(tr("book.no_one_here.recipe_guide.structure.title", ChatFormatting.DARK_AQUA)
                .m_7220_(tr("book.no_one_here.recipe_guide.structure.page2", ChatFormatting.DARK_GRAY))));
        pages.add(page(tr("book.no_one_here.recipe_guide.structure.title", ChatFormatting.DARK_AQUA)
                .m_7220_(tr("book.no_one_here.recipe_guide.structure.page3", ChatFormatting.BLACK))));
        // Last page, page 20; its back link returns to the contents on page 2.
        pages.add(page(tr("book.no_one_here.recipe_guide.structure.title", ChatFormatting.DARK_AQUA)
                .m_7220_(tr("book.no_one_here.recipe_guide.structure.page4.before", ChatFormatting.BLACK))
                .m_7220_(obfuscated("book.no_one_here.recipe_guide.structure.obf2"))
                .m_7220_(tr("book.no_one_here.recipe_guide.structure.page4.after", ChatFormatting.DARK_GRAY))
                .m_7220_(link("book.no_one_here.recipe_guide.back", 2))));

        // Stored under pages as a list of JSON strings, one per page, in the order they were
        // added.
        tag.m_128365_("pages", pages);
        return book;
    }

    /**
     * Puts the icon on its own indented line and the translated title on the next. Each is
     * followed by a line break, so the text appended after it starts on a fresh line.
     */
    private MutableComponent iconTitle(String icon, String titleKey) {
        return Component.m_237113_("      ")
                .m_7220_(icon(icon)).m_7220_(text("\n", ChatFormatting.DARK_AQUA))
                .m_7220_(tr(titleKey, ChatFormatting.DARK_AQUA)).m_7220_(text("\n", ChatFormatting.DARK_AQUA));
    }

    /**
     * Builds indent, cell, separator, cell, separator, cell, then a line break. Example:
     * recipeRow("      ", null, AMETHYST_ICON, null, "   ") gives six spaces, four spaces for the
     * empty left cell, three spaces, the icon, three spaces, four more spaces, then a newline.
     */
    private MutableComponent recipeRow(String indent, String left, String center, String right, String separator) {
        return text(indent, ChatFormatting.BLACK)
                .m_7220_(recipeCell(left)).m_7220_(text(separator, ChatFormatting.BLACK))
                .m_7220_(recipeCell(center)).m_7220_(text(separator, ChatFormatting.BLACK))
                .m_7220_(recipeCell(right)).m_7220_(text("\n", ChatFormatting.BLACK));
    }

    private MutableComponent recipeCell(String icon) {
        // A missing ingredient becomes four spaces, so the row keeps the same sequence of cells
        // and separators as a full one.
        return icon == null ? text("    ", ChatFormatting.BLACK) : icon(icon);
    }

    /**
     * Draws the character in ICON_FONT in white, and attaches a hover tooltip only when iconHover
     * knows the character. Unknown characters still render, but with no hover event.
     */
    private MutableComponent icon(String icon) {
        // Looked up once, outside the style lambda, which captures it.
        Component hover = iconHover(icon);
        return Component.m_237113_(icon).m_130938_(style -> {
            Style styled = style.m_131150_(ICON_FONT).m_131140_(ChatFormatting.WHITE);
            return hover == null ? styled : styled.m_131144_(
                    new HoverEvent(HoverEvent.Action.f_130831_, hover));
        });
    }

    /**
     * Returns a translatable item or block name for each known icon constant, and null for
     * anything else; icon treats null as no tooltip.
     */
    private Component iconHover(String icon) {
        if (RADIO_ICON.equals(icon)) return Component.m_237115_("item.no_one_here.radio");
        if (GOGGLES_ICON.equals(icon)) return Component.m_237115_("item.no_one_here.night_goggles");
        if (BATTERY_ICON.equals(icon)) return Component.m_237115_("item.no_one_here.battery");
        if (AMETHYST_ICON.equals(icon)) return Component.m_237115_("item.minecraft.amethyst_shard");
        if (COPPER_ICON.equals(icon)) return Component.m_237115_("item.minecraft.copper_ingot");
        if (REDSTONE_ICON.equals(icon)) return Component.m_237115_("item.minecraft.redstone");
        if (IRON_ICON.equals(icon)) return Component.m_237115_("item.minecraft.iron_ingot");
        if (REDSTONE_BLOCK_ICON.equals(icon)) return Component.m_237115_("block.minecraft.redstone_block");
        if (DIAMOND_HELMET_ICON.equals(icon)) return Component.m_237115_("item.minecraft.diamond_helmet");
        if (LANTERN_ICON.equals(icon)) return Component.m_237115_("block.minecraft.lantern");
        if (EXTERNAL_RADIO_ICON.equals(icon)) return Component.m_237115_("block.no_one_here.external_radio");
        if (ANTENNA_ICON.equals(icon)) return Component.m_237115_("item.no_one_here.radio_antenna");
        if (SPEAKER_ICON.equals(icon)) return Component.m_237115_("item.no_one_here.radio_speaker");
        return null;
    }

    /**
     * Wraps the translated title in blue brackets. The style set on the outer empty component
     * passes the blue colour and the CHANGE_PAGE click to every child, so clicking either the
     * brackets or the title turns the page. The page number is sent as its decimal string, e.g. 12
     * becomes "12".
     */
    private MutableComponent link(String key, int page) {
        return Component.m_237119_()
                .m_7220_(text("[", ChatFormatting.BLUE))
                .m_7220_(Component.m_237115_(key))
                .m_7220_(text("]", ChatFormatting.BLUE))
                .m_130938_(style -> style.m_131140_(ChatFormatting.BLUE)
                        .m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, String.valueOf(page))));
    }

    /**
     * Literal text in one colour; used for spacing, line breaks and the brackets and plus signs.
     */
    private MutableComponent text(String value, ChatFormatting color) {
        return Component.m_237113_(value).m_130940_(color);
    }

    /**
     * Translated text in one colour; the key is resolved on the reader's side, since the component
     * keeps the key rather than the text.
     */
    private MutableComponent tr(String key, ChatFormatting color) {
        return Component.m_237115_(key).m_130940_(color);
    }

    /**
     * Translated text in dark grey with one extra style flag switched on, used inside the
     * structure pages.
     */
    private MutableComponent obfuscated(String key) {
        return Component.m_237115_(key).m_130938_(style -> style
                .m_131140_(ChatFormatting.DARK_GRAY)
                .m_178524_(true));
    }

    /**
     * Serializes the component tree to a JSON string, so that colours, fonts, hover and click
     * events and translation keys survive being stored as a string tag.
     */
    private StringTag page(Component component) {
        return StringTag.m_129297_(Component.Serializer.m_130703_(component));
    }
}
