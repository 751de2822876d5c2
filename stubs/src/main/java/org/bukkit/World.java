// Stand-in for the Bukkit API's World: it keeps and prints each stack that falls into it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * A world; what falls into it is kept in order and printed to the console.
 */
public class World {

    private final String name;
    private final List<ItemStack> dropped = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItem(Location location, ItemStack item) {
        dropped.add(item);
        System.out.println("Dropped " + item + " at " + location);
    }

    /**
     * Each stack that fell into this world, oldest first.
     */
    public List<ItemStack> getDropped() {
        return dropped;
    }
}
