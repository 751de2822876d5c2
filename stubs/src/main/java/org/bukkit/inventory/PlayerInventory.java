// Stand-in for the Bukkit API's PlayerInventory: only the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * A player's inventory; only the main hand is kept.
 */
public class PlayerInventory {

    private ItemStack mainHand = new ItemStack(Material.AIR);

    /**
     * The item in the main hand; AIR when it is empty.
     */
    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        mainHand = item;
    }
}
