package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server API: the top-level values of a YAML file, read and written
 * through SnakeYAML.
 */
public class FileConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * A missing or empty file gives an empty configuration.
     */
    public static FileConfiguration load(File file) {
        FileConfiguration config = new FileConfiguration();
        if (file.exists()) {
            try (Reader in = new FileReader(file)) {
                Map<String, Object> loaded = new Yaml().load(in);
                if (loaded != null) {
                    config.values.putAll(loaded);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer out = new FileWriter(file)) {
            new Yaml(options).dump(values, out);
        }
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    /**
     * Entries that are not plain values are left out, and a missing list is empty.
     */
    public List<String> getStringList(String path) {
        if (!(values.get(path) instanceof List<?> list)) {
            return List.of();
        }
        return list.stream().filter(entry -> entry instanceof String || entry instanceof Number || entry instanceof Boolean)
                .map(String::valueOf).toList();
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }
}
