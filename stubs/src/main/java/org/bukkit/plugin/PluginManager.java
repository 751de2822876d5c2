// Stand-in for the Bukkit API's PluginManager: loads plugins as a server does and fires events.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Holds the enabled plugins by name and the registered listeners.
 */
public class PluginManager {

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Loads the plugin in a jar or classes folder from its plugin.yml, then enables it.
     */
    public void loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) throw new IOException("No plugin.yml in " + file);
        Map<?, ?> description;
        try (InputStream in = descriptionFile.openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        enablePlugin(String.valueOf(description.get("name")), plugin);
    }

    /**
     * Gives the plugin the server and its data folder plugins/&lt;name&gt;/, keeps it under its
     * name and calls onEnable().
     */
    public void enablePlugin(String name, JavaPlugin plugin) {
        plugin.init(server, new File(server.getPluginFolder(), name));
        plugins.put(name, plugin);
        plugin.onEnable();
        System.out.println("Enabled " + name);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /**
     * Calls each registered EventHandler method whose parameter takes the event. What a handler
     * throws is printed, and the other handlers still run.
     */
    public void callEvent(Event event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener, event);
                } catch (InvocationTargetException ex) {
                    System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + listener.getClass().getName());
                    ex.getCause().printStackTrace();
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }
}
