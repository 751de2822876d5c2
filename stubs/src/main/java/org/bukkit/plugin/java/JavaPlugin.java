// Stand-in for the Bukkit API's JavaPlugin: the server, the data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The base of a plugin's main class.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private File dataFolder;
    private ConfigurationSection config;

    /**
     * Called by the plugin manager before onEnable().
     */
    public void init(Server server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public Server getServer() {
        return server;
    }

    /**
     * The data folder's config.yml, read on the first call; missing or only comments, it is empty.
     */
    public ConfigurationSection getConfig() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            Map<?, ?> values = null;
            if (file.exists()) {
                try (Reader in = Files.newBufferedReader(file.toPath())) {
                    values = new Yaml().load(in);
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
            config = new ConfigurationSection(values);
        }
        return config;
    }

    /**
     * Writes the config.yml of the plugin's jar to the data folder, unless one is there.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
