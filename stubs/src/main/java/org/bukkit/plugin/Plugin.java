// Stand-in for the Bukkit API's Plugin.
package org.bukkit.plugin;

/**
 * A plugin loaded by the server.
 */
public interface Plugin {
}
