/*
 * Declares the mod's sound events as lazy registry entries under the no_one_here namespace. One
 * DeferredRegister holds a supplier per sound, and each supplier builds a SoundEvent whose
 * location matches the name it is registered under. Each returned RegistryObject is a handle that
 * other code keeps as a constant. No supplier runs when the class loads: Forge calls them during
 * sound-event registration, once SOUNDS has been attached to the mod event bus. Only after that
 * does a handle's get() return its SoundEvent.
 */
package com.garsavo.no_one_here.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Loading the class runs every field initializer in text order, which queues all entries on SOUNDS
 * at once, so touching any one constant queues the full list.
 */
public final class ModSounds {

    /**
     * The private constructor and the final modifier keep the class from being instantiated or
     * extended, so it is used only through its static fields.
     */
    private ModSounds() {}

    /**
     * Every registration in this class goes through this register. The mod id given here becomes
     * the namespace of each registry name, so "scream" is stored as no_one_here:scream. This field
     * must stay above the entries: Java runs static initializers in text order, and a plain use of
     * SOUNDS above its declaration would not compile.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "no_one_here");

    /**
     * Each entry follows this pattern: the first argument is the registry path, and the supplier
     * builds a SoundEvent with the same namespace and path, so both read no_one_here:scream. Keep
     * the two strings equal, because the event's location is the key looked up in
     * assets/no_one_here/sounds.json, and a sound with no entry there plays nothing. Paths may use
     * only lower-case letters, digits, underscore, dash, dot and slash, or building the
     * ResourceLocation throws.
     */
    public static final RegistryObject<SoundEvent> SCREAM = SOUNDS.register("scream", () -> new SoundEvent(new ResourceLocation("no_one_here", "scream")));
    /**
     * The field name need not match the id: this handle is DLYF_MUSIC in code but is registered
     * and resolved as no_one_here:dlyf, so sounds.json and any lookup by id use dlyf.
     */
    public static final RegistryObject<SoundEvent> DLYF_MUSIC = SOUNDS.register("dlyf", () -> new SoundEvent(new ResourceLocation("no_one_here", "dlyf")));

    public static final RegistryObject<SoundEvent> PORTAL_BROKEN = SOUNDS.register("portal_broken", () -> new SoundEvent(new ResourceLocation("no_one_here", "portal_broken")));
    public static final RegistryObject<SoundEvent> WARN = SOUNDS.register("warn", () -> new SoundEvent(new ResourceLocation("no_one_here", "warn")));
    public static final RegistryObject<SoundEvent> BEEP = SOUNDS.register("beep", () -> new SoundEvent(new ResourceLocation("no_one_here", "beep")));
    public static final RegistryObject<SoundEvent> INTRO = SOUNDS.register("intro", () -> new SoundEvent(new ResourceLocation("no_one_here", "intro")));
    public static final RegistryObject<SoundEvent> WHEAT = SOUNDS.register("wheat", () -> new SoundEvent(new ResourceLocation("no_one_here", "wheat")));
    public static final RegistryObject<SoundEvent> GLITCH = SOUNDS.register("glitch", () -> new SoundEvent(new ResourceLocation("no_one_here", "glitch")));
    public static final RegistryObject<SoundEvent> LOOP = SOUNDS.register("loop", () -> new SoundEvent(new ResourceLocation("no_one_here", "loop")));
    public static final RegistryObject<SoundEvent> SIGNAL = SOUNDS.register("signal", () -> new SoundEvent(new ResourceLocation("no_one_here", "signal")));
    public static final RegistryObject<SoundEvent> SCREAM1 = SOUNDS.register("scream1", () -> new SoundEvent(new ResourceLocation("no_one_here", "scream1")));
    public static final RegistryObject<SoundEvent> STILL_LIFE = SOUNDS.register("still_life", () -> new SoundEvent(new ResourceLocation("no_one_here", "still_life")));
    /**
     * STILL_LIFE, STILL_LIFE_ORIGINAL and STL_LF are three distinct ids, and renaming any path
     * string also changes the key that sounds.json must provide.
     */
    public static final RegistryObject<SoundEvent> STILL_LIFE_ORIGINAL = SOUNDS.register("still_life_original", () -> new SoundEvent(new ResourceLocation("no_one_here", "still_life_original")));
    public static final RegistryObject<SoundEvent> STL_LF = SOUNDS.register("stl_lf", () -> new SoundEvent(new ResourceLocation("no_one_here", "stl_lf")));
    public static final RegistryObject<SoundEvent> F2 = SOUNDS.register("f2", () -> new SoundEvent(new ResourceLocation("no_one_here", "f2")));
    public static final RegistryObject<SoundEvent> HOPELESS = SOUNDS.register("hopeless", () -> new SoundEvent(new ResourceLocation("no_one_here", "hopeless")));
    public static final RegistryObject<SoundEvent> MINECRAFT_DAT_OLD = SOUNDS.register("minecraft_dat_old", () -> new SoundEvent(new ResourceLocation("no_one_here", "minecraft_dat_old")));

    public static final RegistryObject<SoundEvent> RECORD_13 = SOUNDS.register("record_13", () -> new SoundEvent(new ResourceLocation("no_one_here", "record_13")));
    public static final RegistryObject<SoundEvent> NEW_WORLD = SOUNDS.register("new_world", () -> new SoundEvent(new ResourceLocation("no_one_here", "new_world")));

    public static final RegistryObject<SoundEvent> RADIO_CONNECT = SOUNDS.register("radio_connect", () -> new SoundEvent(new ResourceLocation("no_one_here", "radio_connect")));
    public static final RegistryObject<SoundEvent> RADIO_HAND = SOUNDS.register("radio_hand", () -> new SoundEvent(new ResourceLocation("no_one_here", "radio_hand")));
    public static final RegistryObject<SoundEvent> RADIO_SIGNAL_HELP = SOUNDS.register("radio_signal_help", () -> new SoundEvent(new ResourceLocation("no_one_here", "radio_signal_help")));

    /**
     * The six external_radio_ entries share only a naming prefix, and nothing in this class groups
     * them, so code that needs them as a set must list the handles itself.
     */
    public static final RegistryObject<SoundEvent> EXTERNAL_RADIO_NOISE = SOUNDS.register("external_radio_noise", () -> new SoundEvent(new ResourceLocation("no_one_here", "external_radio_noise")));
    public static final RegistryObject<SoundEvent> EXTERNAL_RADIO_BUZZER = SOUNDS.register("external_radio_buzzer", () -> new SoundEvent(new ResourceLocation("no_one_here", "external_radio_buzzer")));
    public static final RegistryObject<SoundEvent> EXTERNAL_RADIO_DUGA = SOUNDS.register("external_radio_duga", () -> new SoundEvent(new ResourceLocation("no_one_here", "external_radio_duga")));
    public static final RegistryObject<SoundEvent> EXTERNAL_RADIO_GAS_STOVE = SOUNDS.register("external_radio_gas_stove", () -> new SoundEvent(new ResourceLocation("no_one_here", "external_radio_gas_stove")));
    public static final RegistryObject<SoundEvent> EXTERNAL_RADIO_LOST = SOUNDS.register("external_radio_lost", () -> new SoundEvent(new ResourceLocation("no_one_here", "external_radio_lost")));
    public static final RegistryObject<SoundEvent> EXTERNAL_RADIO_CRAWLER = SOUNDS.register("external_radio_crawler", () -> new SoundEvent(new ResourceLocation("no_one_here", "external_radio_crawler")));

    /**
     * Twelve entries follow: digit_zero through digit_nine, then digit_comma and digit_minus. Each
     * is registered by its word rather than its numeral, and this class holds no table from a
     * character to its handle, so any such mapping must pair them explicitly.
     */
    public static final RegistryObject<SoundEvent> DIGIT_ZERO = SOUNDS.register("digit_zero", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_zero")));
    public static final RegistryObject<SoundEvent> DIGIT_ONE = SOUNDS.register("digit_one", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_one")));
    public static final RegistryObject<SoundEvent> DIGIT_TWO = SOUNDS.register("digit_two", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_two")));
    public static final RegistryObject<SoundEvent> DIGIT_THREE = SOUNDS.register("digit_three", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_three")));
    public static final RegistryObject<SoundEvent> DIGIT_FOUR = SOUNDS.register("digit_four", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_four")));
    public static final RegistryObject<SoundEvent> DIGIT_FIVE = SOUNDS.register("digit_five", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_five")));
    public static final RegistryObject<SoundEvent> DIGIT_SIX = SOUNDS.register("digit_six", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_six")));
    public static final RegistryObject<SoundEvent> DIGIT_SEVEN = SOUNDS.register("digit_seven", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_seven")));
    public static final RegistryObject<SoundEvent> DIGIT_EIGHT = SOUNDS.register("digit_eight", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_eight")));
    public static final RegistryObject<SoundEvent> DIGIT_NINE = SOUNDS.register("digit_nine", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_nine")));
    public static final RegistryObject<SoundEvent> DIGIT_COMMA = SOUNDS.register("digit_comma", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_comma")));
    public static final RegistryObject<SoundEvent> DIGIT_MINUS = SOUNDS.register("digit_minus", () -> new SoundEvent(new ResourceLocation("no_one_here", "digit_minus")));

    /**
     * LZE007 is registered as lze007 with no separator, unlike lze_contact above, because the path
     * string and not the constant name is the id.
     */
    public static final RegistryObject<SoundEvent> LZE_CONTACT = SOUNDS.register("lze_contact", () -> new SoundEvent(new ResourceLocation("no_one_here", "lze_contact")));
    public static final RegistryObject<SoundEvent> LZE007 = SOUNDS.register("lze007", () -> new SoundEvent(new ResourceLocation("no_one_here", "lze007")));
    public static final RegistryObject<SoundEvent> VHS_STATIC = SOUNDS.register("vhs_static", () -> new SoundEvent(new ResourceLocation("no_one_here", "vhs_static")));
    public static final RegistryObject<SoundEvent> RED_SUN = SOUNDS.register("red_sun", () -> new SoundEvent(new ResourceLocation("no_one_here", "red_sun")));

    /**
     * AMBIENT_HORN9 is its own id, ambient_horn9, not a variant of ambient_horn. The three
     * numbered crawler sounds are likewise independent events with no shared handle.
     */
    public static final RegistryObject<SoundEvent> AMBIENT_METAL = SOUNDS.register("ambient_metal", () -> new SoundEvent(new ResourceLocation("no_one_here", "ambient_metal")));
    public static final RegistryObject<SoundEvent> AMBIENT_HORN = SOUNDS.register("ambient_horn", () -> new SoundEvent(new ResourceLocation("no_one_here", "ambient_horn")));
    public static final RegistryObject<SoundEvent> AMBIENT_HORN9 = SOUNDS.register("ambient_horn9", () -> new SoundEvent(new ResourceLocation("no_one_here", "ambient_horn9")));
    public static final RegistryObject<SoundEvent> AMBIENT_SPEECH_0 = SOUNDS.register("ambient_speech_0", () -> new SoundEvent(new ResourceLocation("no_one_here", "ambient_speech_0")));
    public static final RegistryObject<SoundEvent> AMBIENT_CRAWLER_0 = SOUNDS.register("ambient_crawler_0", () -> new SoundEvent(new ResourceLocation("no_one_here", "ambient_crawler_0")));
    public static final RegistryObject<SoundEvent> AMBIENT_CRAWLER_1 = SOUNDS.register("ambient_crawler_1", () -> new SoundEvent(new ResourceLocation("no_one_here", "ambient_crawler_1")));
    public static final RegistryObject<SoundEvent> AMBIENT_CRAWLER_2 = SOUNDS.register("ambient_crawler_2", () -> new SoundEvent(new ResourceLocation("no_one_here", "ambient_crawler_2")));
    public static final RegistryObject<SoundEvent> AMBIENT_BOOM = SOUNDS.register("ambient_boom", () -> new SoundEvent(new ResourceLocation("no_one_here", "ambient_boom")));
    public static final RegistryObject<SoundEvent> AMBIENT_STEP = SOUNDS.register("ambient_step", () -> new SoundEvent(new ResourceLocation("no_one_here", "ambient_step")));
    public static final RegistryObject<SoundEvent> AMBIENT_WWWE = SOUNDS.register("ambient_wwwe", () -> new SoundEvent(new ResourceLocation("no_one_here", "ambient_wwwe")));
    /**
     * New sounds go here as further SOUNDS.register calls. Reusing an existing path makes
     * DeferredRegister throw during class initialization, which fails the first access to
     * ModSounds.
     */
    public static final RegistryObject<SoundEvent> AMBIENT_WHOISIT = SOUNDS.register("ambient_whoisit", () -> new SoundEvent(new ResourceLocation("no_one_here", "ambient_whoisit")));

}
