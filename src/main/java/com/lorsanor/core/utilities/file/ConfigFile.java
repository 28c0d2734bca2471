/*
 * Wraps one YAML file on disk: the constructor makes sure the file exists by copying the bundled
 * default, then loads it once into memory. Getters read that in-memory copy, set changes only
 * memory, and save writes the whole configuration back to the same file.
 */
package com.lorsanor.core.utilities.file;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.chat.CC;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file in the plugin's data folder, copied from the bundled resource of the same name the
 * first time. Strings and string lists come back colour-translated.
 */
@Getter
public class ConfigFile {

    private final File file;
    private final YamlConfiguration configuration;

    public ConfigFile(Hexa plugin, String name) {
        this.file = new File(plugin.getDataFolder(), name);
        // Copying must come before loading, so a first start reads the bundled defaults instead of
        // an empty configuration; an existing file is never overwritten.
        if (!file.exists()) plugin.saveResource(name, false);

        this.configuration = YamlConfiguration.loadConfiguration(file);
    }

    public String getString(String path) {
        return getString(path, "");
    }

    /**
     * An absent path gives def as is, untranslated; only a value actually found is
     * colour-translated.
     */
    public String getString(String path, String def) {
        String value = configuration.getString(path);
        return value == null ? def : CC.translate(value);
    }

    /**
     * Like getString, but null when the path holds no string.
     */
    public String getString(String path, boolean nullWhenAbsent) {
        // isString is false for absent paths and also for non-string values such as numbers, so a
        // number at the path gives null or "" here.
        if (!configuration.isString(path)) return nullWhenAbsent ? null : "";
        return getString(path);
    }

    public List<String> getStringList(String path) {
        return CC.translate(configuration.getStringList(path));
    }

    public List<String> getStringList(String path, List<String> def) {
        // A path holding anything but a list gives def, and def may be null, which is how the
        // boolean overload returns null.
        return configuration.isList(path) ? getStringList(path) : def;
    }

    /**
     * Like getStringList, but null when the path holds no list.
     */
    public List<String> getStringList(String path, boolean nullWhenAbsent) {
        return nullWhenAbsent ? getStringList(path, null) : getStringList(path);
    }

    public boolean getBoolean(String path) {
        return configuration.getBoolean(path);
    }

    public boolean getBoolean(String path, boolean def) {
        return configuration.getBoolean(path, def);
    }

    public int getInt(String path) {
        return configuration.getInt(path);
    }

    public void set(String path, Object value) {
        configuration.set(path, value);
    }

    /**
     * A write failure is only printed; the caller is not told, and the in-memory values stay as
     * set.
     */
    public void save() {
        try {
            configuration.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Set<String> getKeys(boolean deep) {
        return configuration.getKeys(deep);
    }
}
