// Stand-in for the Bukkit API's ChatColor: only the colour the plugin uses.
package org.bukkit;

/**
 * A chat colour; as text it is the colour code that a client shows.
 */
public enum ChatColor {
    RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
