// Stand-in for the Bukkit API's EntityType: the player and common mobs.
package org.bukkit.entity;

/**
 * Kinds of living entities.
 */
public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, BLAZE, SLIME, WITCH, COW, PIG, SHEEP, CHICKEN
}
