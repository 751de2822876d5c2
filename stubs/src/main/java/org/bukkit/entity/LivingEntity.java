// Stand-in for the Bukkit API's LivingEntity.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * A living entity at a location, with the player who killed it, if any.
 */
public class LivingEntity {

    private final EntityType type;
    private final Location location;
    private final Player killer;

    public LivingEntity(EntityType type, Location location, Player killer) {
        this.type = type;
        this.location = location;
        this.killer = killer;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * The player who killed this entity, or null.
     */
    public Player getKiller() {
        return killer;
    }
}
