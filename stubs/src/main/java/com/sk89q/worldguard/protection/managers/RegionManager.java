// Stand-in for WorldGuard's RegionManager: the regions of one world, by id.
package com.sk89q.worldguard.protection.managers;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import org.bukkit.Location;

/**
 * The regions of one world, by id.
 */
public class RegionManager {

    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    /**
     * The region with that id, or null.
     */
    public ProtectedRegion getRegion(String id) {
        return regions.get(id);
    }

    /**
     * The regions that contain the location's block.
     */
    public ApplicableRegionSet getApplicableRegions(Location location) {
        Set<ProtectedRegion> holding = new LinkedHashSet<>();
        for (ProtectedRegion region : regions.values()) {
            if (region.contains(location)) holding.add(region);
        }
        return new ApplicableRegionSet(holding);
    }
}
