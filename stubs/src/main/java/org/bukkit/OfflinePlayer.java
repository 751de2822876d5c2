// Stand-in for the Bukkit API's OfflinePlayer.
package org.bukkit;

import org.bukkit.entity.Player;

/**
 * A player known to the server, online or not.
 */
public interface OfflinePlayer {

    boolean isOnline();

    /**
     * The online player, or null when offline.
     */
    Player getPlayer();
}
