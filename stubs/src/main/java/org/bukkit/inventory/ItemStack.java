// Stand-in for the Bukkit API's ItemStack.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * An amount of one material with a durability (damage or data value).
 */
public class ItemStack {

    private Material type;
    private final int amount;
    private short durability;

    public ItemStack(Material type) {
        this(type, 1, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    @Override
    public String toString() {
        return type + " x" + amount + " durability " + durability;
    }
}
