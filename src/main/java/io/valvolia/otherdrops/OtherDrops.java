package io.valvolia.otherdrops;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class. It writes the default config and registers the drop listener.
 */
public class OtherDrops extends JavaPlugin {

    @Override
    public void onEnable() {
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(new OtherDropsListener(this), this);
    }

    /**
     * The WorldGuard plugin, which plugin.yml names as a dependency.
     */
    public WorldGuardPlugin getWorldGuard() {
        return (WorldGuardPlugin) getServer().getPluginManager().getPlugin("WorldGuard");
    }
}
