// Stand-in for the Paper server API (not the real server): a configuration read from and written to YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** The file's values; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration y = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader r = Files.newBufferedReader(file.toPath())) {
                y.load(r);
            } catch (IOException | RuntimeException e) {
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return y;
    }

    public static YamlConfiguration loadConfiguration(InputStream in) {
        YamlConfiguration y = new YamlConfiguration();
        if (in != null) y.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        return y;
    }

    private void load(Reader r) {
        if (new Yaml().load(r) instanceof Map<?, ?> m) m.forEach((k, v) -> set(String.valueOf(k), v));
    }

    public void save(File file) throws IOException {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        // Comments in the loaded file are not written back here, while Bukkit's YamlConfiguration
        // keeps them by default.
        Files.writeString(file.toPath(), new Yaml(o).dump(toMap()));
    }
}
