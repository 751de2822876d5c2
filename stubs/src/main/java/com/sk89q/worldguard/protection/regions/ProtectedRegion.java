// Stand-in for WorldGuard's ProtectedRegion: a cuboid with an id.
package com.sk89q.worldguard.protection.regions;

import org.bukkit.Location;

/**
 * A cuboid between two corner blocks, both inside it.
 */
public class ProtectedRegion {

    private final String id;
    private final Location corner1, corner2;

    /**
     * WorldGuard's ProtectedRegion is abstract, with cuboids in ProtectedCuboidRegion; this stub
     * builds the cuboid itself.
     */
    public ProtectedRegion(String id, Location corner1, Location corner2) {
        this.id = id;
        this.corner1 = corner1;
        this.corner2 = corner2;
    }

    public String getId() {
        return id;
    }

    public boolean contains(Location location) {
        return between(location.getBlockX(), corner1.getBlockX(), corner2.getBlockX())
                && between(location.getBlockY(), corner1.getBlockY(), corner2.getBlockY())
                && between(location.getBlockZ(), corner1.getBlockZ(), corner2.getBlockZ());
    }

    private static boolean between(int value, int a, int b) {
        return Math.min(a, b) <= value && value <= Math.max(a, b);
    }
}
