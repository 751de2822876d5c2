// Stand-in for the Bukkit API's Event: the type that the plugin manager fires.
package org.bukkit.event;

/**
 * Something that happened on the server, handed to each listener that handles it.
 */
public abstract class Event {
}
