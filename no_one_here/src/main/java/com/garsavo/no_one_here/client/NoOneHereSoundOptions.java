/*
 * Holds the mod's client sound volume, kept in a properties file under config in the directory
 * from f_91069_. The file is read lazily on the first get or set; each set clamps the value to
 * 0..5 and writes the file at once. Two helpers map between volume and a 0..1 slider position by
 * dividing or multiplying by the maximum.
 */
package com.garsavo.no_one_here.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public final class NoOneHereSoundOptions
{
    private static final String FILE_NAME = "no_one_here-client.properties";
    private static final String KEY_VOLUME = "modSoundVolume";
    private static final float DEFAULT_VOLUME = 1.0F;
    private static final float MAX_VOLUME = 5.0F;

    /**
     * Set before the read, so a missing or broken file is tried once per session and then the
     * default stays.
     */
    private static boolean loaded;
    private static float volume = DEFAULT_VOLUME;

    private NoOneHereSoundOptions()
    {
    }

    public static float getVolume()
    {
        load();
        return volume;
    }

    public static void setVolume(float value)
    {
        load();
        volume = clamp(value);
        save();
    }

    public static double toSliderValue(float value)
    {
        // Volume 1.0 maps to 0.2 on the slider, and slider 0.5 maps back to 2.5.
        return clamp(value) / MAX_VOLUME;
    }

    public static float fromSliderValue(double value)
    {
        return clamp((float) value * MAX_VOLUME);
    }

    private static void load()
    {
        if (loaded)
        {
            return;
        }

        loaded = true;
        File file = configFile();
        if (!file.isFile())
        {
            return;
        }

        Properties properties = new Properties();
        try (FileInputStream input = new FileInputStream(file))
        {
            properties.load(input);
            // A missing key falls back to the default; an unparsable value lands in the catch,
            // which also resets to 1.0.
            volume = clamp(Float.parseFloat(properties.getProperty(KEY_VOLUME, Float.toString(DEFAULT_VOLUME))));
        }
        catch (IOException | NumberFormatException ignored)
        {
            volume = DEFAULT_VOLUME;
        }
    }

    private static void save()
    {
        File file = configFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory())
        {
            // A failed mkdirs is not checked; the write below then fails, the exception is ignored
            // and the value lives only in memory.
            parent.mkdirs();
        }

        Properties properties = new Properties();
        properties.setProperty(KEY_VOLUME, Float.toString(volume));
        try (FileOutputStream output = new FileOutputStream(file))
        {
            properties.store(output, "No One Here client options");
        }
        catch (IOException ignored)
        {
        }
    }

    private static File configFile()
    {
        return new File(Minecraft.m_91087_().f_91069_, "config/" + FILE_NAME);
    }

    private static float clamp(float value)
    {
        return Math.max(0.0F, Math.min(MAX_VOLUME, value));
    }
}
