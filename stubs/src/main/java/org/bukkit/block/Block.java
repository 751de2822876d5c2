// Stand-in for the Bukkit API's Block: a block in the world with the natural drops it was given.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A block at a location; its natural drops are fixed when it is made.
 */
public class Block {

    private final Location location;
    private Material type;
    private final Collection<ItemStack> drops;

    public Block(Location location, Material type, Collection<ItemStack> drops) {
        this.location = location;
        this.type = type;
        this.drops = drops;
    }

    public Location getLocation() {
        return location;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public Collection<ItemStack> getDrops() {
        return drops;
    }
}
