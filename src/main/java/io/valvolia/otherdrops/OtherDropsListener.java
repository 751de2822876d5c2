/*
 * Rewrites what blocks and non-player mobs drop, driven by the plugin configuration and,
 * optionally, by WorldGuard regions and the held tool. On a block break, the first natural drop
 * whose material is a top-level config key is turned into a configured material, chosen directly
 * or by weighted chance. The event is then cancelled, the block cleared and the item spawned by
 * hand. On a death, an entity-type key rebuilds the drop list from a string list with per-entry
 * chances, then the first configured drop is converted in place. Config mistakes are reported in
 * red to online operators and end the handler.
 */
package io.valvolia.otherdrops;

import com.sk89q.worldguard.protection.ApplicableRegionSet;

import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Both handlers read the configuration, the server and region access through the one stored plugin
 * and keep no state between events, so each event is handled on its own.
 */
public class OtherDropsListener implements Listener {

    /**
     * Supplies getConfig, getServer and getWorldGuard; set once in the constructor and read on
     * every event.
     */
    private OtherDrops plugin;

    OtherDropsListener(OtherDrops plugin) {
        this.plugin = plugin;
    }

    /**
     * Picks settings in tiers: a region child section whose region contains the block, else the
     * material-level section. Within that section the tool test may end the handler early, then
     * the drop is either a weighted list or a single material. Every path that replaces the drop
     * cancels the event, sets the block to air and drops the item at the block's location; every
     * other path leaves the vanilla break alone.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        // The breaking player, used only for the held-tool tests.
        Player p = e.getPlayer();

        //Find the first natural drop that has an entry in the config
        ItemStack is = null;
        // getDrops gives the block's natural drops; the loop takes the first in the collection's
        // order whose material name is a key, so a block with several drops is converted through
        // one of them only.
        Collection<ItemStack> drops = e.getBlock().getDrops();
        for (ItemStack i : drops) {
            // A material name has no dots, so this asks for a top-level key; a plain value under
            // that key passes here but fails the section check below, and nothing changes.
            if (plugin.getConfig().contains(i.getType().name())) {
                is = i;
                break;
            }
        }
        // No configured drop: the event is left untouched and the block breaks normally.
        if (is == null) return;

        Location loc = e.getBlock().getLocation();

        if (plugin.getConfig().getConfigurationSection(is.getType().name()) != null) {

            // Each child key of the material section is used as a region id. The first region that
            // contains the block wins, and the handler returns after it. If none match, the
            // material-level settings below are used, as they are in a world without a region
            // manager.
            for (String regionKey : plugin.getConfig().getConfigurationSection(is.getType().name()).getKeys(false)) {
                if (plugin.getWorldGuard().getRegionManager(loc.getWorld()) == null) break;
                // The section's own 'tool' and 'drop' keys are looped over as well and treated as
                // region ids; a key that names no region in this world yields no region and does
                // not match.
                if (plugin.getWorldGuard().getRegionManager(loc.getWorld()).getApplicableRegions(loc).getRegions().contains(plugin.getWorldGuard().getRegionManager(loc.getWorld()).getRegion(regionKey))) {

                    Material toSet = null;

                    // Region-level settings use the same 'tool' and 'drop' keys as the material
                    // level, one level deeper, e.g. the path 'STONE.mine.drop'.
                    ConfigurationSection section = plugin.getConfig().getConfigurationSection(is.getType().name() + "." + regionKey);
                    // Without a 'tool' key any held item, including an empty hand, is accepted.
                    if (section.getString("tool") != null) {
                        String tool = section.getString("tool");
                        // The "ANY" form, such as "ANY_PICKAXE", has its first four characters cut
                        // off to get the tool kind. The check is a substring test on the held
                        // material's name; "AXE" must end the name, so a pickaxe does not meet
                        // it. A suffix not listed in the switch places no restriction.
                        if (tool.startsWith("ANY")) {
                            switch (tool.substring(4)) {
                                case "PICKAXE":
                                    if (!p.getInventory().getItemInMainHand().getType().name().contains("PICKAXE")) return;
                                    break;
                                case "SWORD":
                                    if (!p.getInventory().getItemInMainHand().getType().name().contains("SWORD")) return;
                                    break;
                                case "SPADE":
                                    if (!p.getInventory().getItemInMainHand().getType().name().contains("SPADE")) return;
                                    break;
                                case "HOE":
                                    if (!p.getInventory().getItemInMainHand().getType().name().contains("HOE")) return;
                                    break;
                                case "AXE":
                                    if (!p.getInventory().getItemInMainHand().getType().name().endsWith("_AXE")) return;
                                    break;
                            }
                        } else {
                            // Any other value is taken as an exact material name, e.g.
                            // 'DIAMOND_PICKAXE', and only that item in the main hand passes.
                            if (p.getInventory().getItemInMainHand().getType() != Material.valueOf(tool)) return;
                        }
                    }


                    // A value containing '[' is read as a weighted list such as '[STONE/%30,
                    // DIRT/%70]'; anything else falls through to the single-material form below.
                    if (section.getString("drop").contains("[")) {
                        // Brackets are stripped and entries split at commas with or without
                        // following whitespace, so '[STONE/%30, DIRT/%70]' gives 'STONE/%30' and
                        // 'DIRT/%70'.
                        String[] materialPercentagePairs = section.getString("drop").replace("[", "").replace("]", "").split(",\\s+|,");
                        TreeMap<Integer, Material> tree = new TreeMap<>();

                        int total = 0;
                        for (String str : materialPercentagePairs) {
                            // '/%' separates material and weight: 'DIRT/%70' splits into 'DIRT'
                            // and '70'.
                            String[] s = str.split("/%");
                            Material mat;
                            try {
                                mat = Material.valueOf(s[0]);
                            } catch (IllegalArgumentException ex) {
                                // Every online operator gets the message; the handler returns
                                // before cancelling, so the block still breaks with its vanilla
                                // drops.
                                plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material specified in config!"));
                                ex.printStackTrace();
                                return;
                            }
                            int weight;
                            try {
                                weight = Integer.parseInt(s[1]);
                            } catch (NumberFormatException ex) {
                                plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid percentage change specified in config"));
                                return;
                            }

                            // The keys are running totals, so each material owns a band of numbers
                            // as wide as its weight. For example, weights 30 and 70 give keys
                            // 30→STONE and 100→DIRT. Weights need not add up to 100. An entry of
                            // weight 0 gets no key, so it is never picked.
                            total += weight;
                            if (weight != 0) tree.put(total, mat);
                        }

                        Random r = new Random();
                        while (toSet == null) {
                            // chance runs from 1 to total inclusive, and ceilingEntry returns the
                            // entry with the smallest running total at or above it; with keys 30
                            // and 100, chance 30 picks STONE and 31 picks DIRT, giving 30 and 70
                            // chances out of 100.
                            int chance = r.nextInt(total) + 1;

                            toSet = tree.ceilingEntry(chance).getValue();
                        }

                        // The natural drop stack is reused, so its amount and other data carry
                        // over and only its material changes.
                        is.setType(toSet);
                        // Cancelling stops the vanilla break and its drops, so the block is set to
                        // air by hand before the replacement item is spawned at the block's
                        // location.
                        e.setCancelled(true);
                        e.getBlock().setType(Material.AIR);

                        loc.getWorld().dropItem(loc, is);

                        return;
                    }

                    // -1 marks that no durability was given, so the stack keeps its own;
                    // 'IRON_INGOT:2' sets material IRON_INGOT and durability 2.
                    int durability = -1;
                    try {
                        if (section.getString("drop").contains(":")) {
                            toSet = Material.valueOf(section.getString("drop").split(":")[0]);
                            durability = Integer.parseInt(section.getString("drop").split(":")[1]);
                        } else {
                            toSet = Material.valueOf(section.getString("drop"));
                        }
                    } catch (IllegalArgumentException ex) {
                        // NumberFormatException extends IllegalArgumentException, so a bad number
                        // after ':' is caught and reported here along with an unknown material.
                        plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material type specified in config!"));
                        ex.printStackTrace();
                        return;
                    }
                    if (durability != -1) {
                        is.setDurability((short) durability);
                    }
                    is.setType(toSet);
                    e.setCancelled(true);
                    e.getBlock().setType(Material.AIR);

                    loc.getWorld().dropItem(loc, is);
                    return;
                }
            }

            // Reached when no child key matched a containing region, or when the world has no
            // region manager.
            ConfigurationSection section = plugin.getConfig().getConfigurationSection(is.getType().name());
            if (section.getString("tool") != null) {
                String tool = section.getString("tool");
                // As in the region branch, any other tool value must equal the held material.
                if (tool.startsWith("ANY")) {
                    switch (tool.substring(4)) {
                        case "PICKAXE":
                            if (!p.getInventory().getItemInMainHand().getType().name().contains("PICKAXE")) return;
                            break;
                        case "SWORD":
                            if (!p.getInventory().getItemInMainHand().getType().name().contains("SWORD")) return;
                            break;
                        case "SPADE":
                            if (!p.getInventory().getItemInMainHand().getType().name().contains("SPADE")) return;
                            break;
                        case "HOE":
                            if (!p.getInventory().getItemInMainHand().getType().name().contains("HOE")) return;
                            break;
                        case "AXE":
                            if (!p.getInventory().getItemInMainHand().getType().name().endsWith("_AXE")) return;
                            break;
                    }
                } else if (p.getInventory().getItemInMainHand().getType() != Material.valueOf(tool)) return;
            }

            // The weighted list here also accepts "MATERIAL:durability/%weight". Each entry
            // becomes a full ItemStack of amount 1, of durability 0 when none is given.
            if (section.getString("drop").contains("[")) {
                String[] materialPercentagePairs = section.getString("drop").replace("[", "").replace("]", "").split(",\\s+|,");
                TreeMap<Integer, ItemStack> tree = new TreeMap<>();

                int total = 0;
                int durability = 0;
                for (String str : materialPercentagePairs) {
                    String[] s = str.split("/%");
                    Material mat;
                    if (s[0].contains(":")) {
                        String materialName = s[0].split(":")[0];
                        // Durability comes from after ':' in the material part, e.g. 'WOOL:14/%5'
                        // gives WOOL, durability 14, weight 5.
                        durability = Integer.parseInt(s[0].split(":")[1]);
                        try {
                            mat = Material.valueOf(materialName);
                        } catch (IllegalArgumentException ex) {
                            plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material specified in config!"));
                            return;
                        }
                    } else {
                        try {
                            mat = Material.valueOf(s[0]);
                        } catch (IllegalArgumentException ex) {
                            plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material specified in config!"));
                            return;
                        }
                    }
                    int weight;
                    try {
                        weight = Integer.parseInt(s[1]);
                    } catch (NumberFormatException ex) {
                        plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid percentage change specified in config"));
                        return;
                    }

                    total += weight;
                    // Each tree value is a new stack, so unlike the region branch the natural
                    // drop's amount is not kept; 'is' is replaced by the picked stack below.
                    if (weight != 0) tree.put(total, new ItemStack(mat, 1, (short) durability));
                    // Reset so that the next entry without ':' does not inherit this entry's
                    // durability.
                    durability = 0;
                }

                Random r = new Random();

                do {
                    int chance = r.nextInt(total) + 1;
                    is = tree.ceilingEntry(chance).getValue();
                } while (is == null);

                e.setCancelled(true);
                e.getBlock().setType(Material.AIR);

                loc.getWorld().dropItem(loc, is);

                return;
            }
            Material toSet;
            int durability = -1;
            try {
                // Same single-material form as in the region branch, read by full path, which
                // names the same value as section.getString("drop").
                if (plugin.getConfig().getString(is.getType().name() + ".drop").contains(":")) {
                    toSet = Material.valueOf(plugin.getConfig().getString(is.getType().name() + ".drop").split(":")[0]);
                    durability = Integer.parseInt(plugin.getConfig().getString(is.getType().name() + ".drop").split(":")[1]);
                } else {
                    toSet = Material.valueOf(plugin.getConfig().getString(is.getType().name() + ".drop"));
                }
            } catch (IllegalArgumentException ex) {
                plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material type specified in config!"));
                return;
            }

            is.setType(toSet);
            if (durability != -1) {
                is.setDurability((short) durability);
            }

            e.setCancelled(true);
            e.getBlock().setType(Material.AIR);

            loc.getWorld().dropItem(loc, is);
        }
    }

    /**
     * Works in two stages on the event's drop list: an entity-type key rebuilds the list from
     * config, and then the first resulting drop whose material is configured is converted by the
     * tool and drop rules. Drops are changed in the list rather than spawned, so the event is
     * never cancelled.
     */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent e) {
        // Player deaths are never altered.
        if (e.getEntity() instanceof Player) return;
        // The killer is null when the entity was not killed by a player. Such a death never meets
        // a tool setting.
        Player p = e.getEntity().getKiller();
        // Region tests use the entity's location at death.
        Location loc = e.getEntity().getLocation();

        ItemStack is = null;

        if (plugin.getConfig().contains(e.getEntity().getType().name())) {
            // Vanilla drops are cleared before any region check, so a type with an empty or
            // missing 'drops' list drops nothing.
            e.getDrops().clear();

            // Region-specific lists live under "<ENTITY>.<regionId>.drops". Only the first region
            // containing the death location is used. A world without a region manager goes on to
            // the entity-level list.
            for (String key : plugin.getConfig().getConfigurationSection(e.getEntity().getType().name()).getKeys(false)) {
                if (plugin.getWorldGuard().getRegionManager(loc.getWorld()) == null) break;
                ApplicableRegionSet regions = plugin.getWorldGuard().getRegionManager(loc.getWorld()).getApplicableRegions(loc);

                if (regions.getRegions().contains(plugin.getWorldGuard().getRegionManager(loc.getWorld()).getRegion(key))) {
                    // Entries take four forms: 'MATERIAL', 'MATERIAL:durability',
                    // 'MATERIAL/%percent' and 'MATERIAL:durability/%percent'; each yields one item
                    // of amount 1.
                    List<String> drops = plugin.getConfig().getStringList(e.getEntity().getType().name() + "." + key + ".drops");

                    for (String str : drops) {
                        String[] split = str.split("/%");
                        int durability = -1;
                        Material toSet = null;
                        // Unlike the weighted block lists, each percent entry is rolled on its
                        // own, so several entries, or none, can drop.
                        if (str.contains("/%")) {
                            int percent;
                            try {
                                percent = Integer.parseInt(split[1]);
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                                plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid percentage specified in config"));
                                return;
                            }
                            if (split[0].contains(":")) {
                                String[] s = split[0].split(":");

                                try {
                                    toSet = Material.valueOf(s[0]);
                                    durability = Integer.parseInt(s[1]);
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                    plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material type specified in config"));
                                    return;
                                }
                            } else {
                                try {
                                    toSet = Material.valueOf(split[0]);
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                    plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material type specified in config"));
                                    return;
                                }
                            }

                            Random r = new Random();

                            // chance is 1 to 100, so percent 25 passes on 1 through 25, a 25%
                            // chance; 100 or more always passes and 0 or less never does.
                            int chance = r.nextInt(100) + 1;

                            if (chance <= percent) {
                                if (durability != -1) {
                                    e.getDrops().add(new ItemStack(toSet, 1, (short) durability));
                                } else {
                                    e.getDrops().add(new ItemStack(toSet));
                                }
                            }
                        } else {
                            if (str.contains(":")) {
                                String[] s = str.split(":");

                                try {
                                    toSet = Material.valueOf(s[0]);
                                    durability = Integer.parseInt(s[1]);
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                    plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material type specified in config"));
                                    return;
                                }
                            } else {
                                try {
                                    toSet = Material.valueOf(str);
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                    plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material type specified in config"));
                                    return;
                                }

                            }
                            if (durability != -1) {
                                e.getDrops().add(new ItemStack(toSet, 1, (short) durability));
                            } else {
                                e.getDrops().add(new ItemStack(toSet));
                            }
                        }
                    }

                    // Returning here skips the second stage, so drops from a region list are never
                    // converted by material keys; only the entity-level path goes on to it.
                    return;
                }
            }
            // Entity-level list, used when no region key matched or the world has no region
            // manager; entries take the same four forms as the region list.
            List<String> unfiltered = plugin.getConfig().getStringList(e.getEntity().getType().name() + ".drops");

            for (String str : unfiltered) {
                if (str.contains("/%")) {
                    String[] split = str.split("/%");
                    int durability = -1;
                    Material toSet = null;
                    int percent;
                    try {
                        percent = Integer.parseInt(split[1]);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid percentage specified in config!"));
                        return;
                    }
                    if (split[0].contains(":")) {
                        String[] s = split[0].split(":");

                        try {
                            toSet = Material.valueOf(s[0]);
                            durability = Integer.parseInt(s[1]);
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                            plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material specified in config!"));
                            return;
                        }
                    } else {
                        try {
                            toSet = Material.valueOf(split[0]);
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                            plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material specified in config!"));
                            return;
                        }
                    }

                    Random r = new Random();

                    int chance = r.nextInt(100) + 1;

                    if (chance <= percent) {
                        if (durability != -1) {
                            e.getDrops().add(new ItemStack(toSet, 1, (short) durability));
                        } else {
                            e.getDrops().add(new ItemStack(toSet));
                        }
                    }
                } else {
                    if (str.contains(":")) {
                        String[] s = str.split(":");

                        Material toSet;
                        int durability;
                        try {
                            toSet = Material.valueOf(s[0]);
                            durability = Integer.parseInt(s[1]);
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                            plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material specified in config!"));
                            return;
                        }

                        e.getDrops().add(new ItemStack(toSet, 1, (short) durability));
                        // Moves to the next entry so this durability form does not fall into the
                        // plain-material parse below.
                        continue;
                    }
                    Material toSet;
                    try {
                        toSet = Material.valueOf(str);
                    } catch (IllegalArgumentException ex) {
                        plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material specified in config!"));
                        return;
                    }
                    e.getDrops().add(new ItemStack(toSet));
                }
            }
        }

        // Second stage: scans the rebuilt list, or the vanilla drops when the entity type has no
        // key, and takes the first drop whose material name is a top-level key. Entity types and
        // materials share that key space.
        for (ItemStack i : e.getDrops()) {
            if (plugin.getConfig().contains(i.getType().name())) {
                is = i;
                break;
            }
        }
        if (is == null) return;

        if (plugin.getConfig().getConfigurationSection(is.getType().name()) != null) {

            // Here one 'region' key names a single region, unlike the block handler's child-key
            // scheme. When it is set, the rule applies only inside that region; a missing region
            // manager, an unknown region or a location outside it leaves the drops as they are,
            // with no fallback to the material-level rule.
            if (plugin.getConfig().contains(is.getType().name() + ".region")) {
                if (plugin.getWorldGuard().getRegionManager(loc.getWorld()) != null) {
                    if (plugin.getWorldGuard().getRegionManager(loc.getWorld()).getRegion(plugin.getConfig().getString(is.getType().name() + ".region")) != null) {

                        ApplicableRegionSet regions = plugin.getWorldGuard().getRegionManager(loc.getWorld()).getApplicableRegions(loc);
                        if (regions.getRegions().contains(plugin.getWorldGuard().getRegionManager(loc.getWorld()).getRegion(plugin.getConfig().getString(is.getType().name() + ".region")))) {

                            Material toSet = null;

                            ConfigurationSection section = plugin.getConfig().getConfigurationSection(is.getType().name());
                            if (section.getString("tool") != null) {
                                if (p == null) return;
                                String tool = section.getString("tool");
                                if (tool.startsWith("ANY")) {
                                    switch (tool.substring(4)) {
                                        case "PICKAXE":
                                            if (!p.getInventory().getItemInMainHand().getType().name().contains("PICKAXE"))
                                                return;
                                            break;
                                        case "SWORD":
                                            if (!p.getInventory().getItemInMainHand().getType().name().contains("SWORD"))
                                                return;
                                            break;
                                        case "SPADE":
                                            if (!p.getInventory().getItemInMainHand().getType().name().contains("SPADE"))
                                                return;
                                            break;
                                        case "HOE":
                                            if (!p.getInventory().getItemInMainHand().getType().name().contains("HOE"))
                                                return;
                                            break;
                                        case "AXE":
                                            if (!p.getInventory().getItemInMainHand().getType().name().endsWith("_AXE"))
                                                return;
                                            break;
                                    }
                                } else {
                                    if (p.getInventory().getItemInMainHand().getType() != Material.valueOf(tool))
                                        return;
                                }
                            }

                            // Weighted pick as in the block handler, but only the stack's material
                            // changes, so amount and durability carry over.
                            if (section.getString("drop").contains("[")) {
                                String[] materialPercentagePairs = section.getString("drop").replace("[", "").replace("]", "").split(",\\s+|,");
                                TreeMap<Integer, Material> tree = new TreeMap<>();

                                int total = 0;
                                for (String str : materialPercentagePairs) {
                                    String[] s = str.split("/%");
                                    Material mat;
                                    try {
                                        mat = Material.valueOf(s[0]);
                                    } catch (IllegalArgumentException ex) {
                                        plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material specified in config!"));
                                        return;
                                    }
                                    int weight;
                                    try {
                                        weight = Integer.parseInt(s[1]);
                                    } catch (NumberFormatException ex) {
                                        plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid percentage change specified in config"));
                                        return;
                                    }

                                    total += weight;
                                    if (weight != 0) tree.put(total, mat);
                                }

                                Random r = new Random();
                                while (toSet == null) {
                                    int chance = r.nextInt(total) + 1;

                                    toSet = tree.ceilingEntry(chance).getValue();
                                }

                                // Remove then add moves the changed stack to the end of the list
                                // and leaves the count the same.
                                e.getDrops().remove(is);
                                is.setType(toSet);
                                e.getDrops().add(is);

                                return;
                            }

                            try {
                                // Only a plain material name is accepted here; a
                                // 'MATERIAL:durability' value fails Material.valueOf and is
                                // reported to operators.
                                toSet = Material.valueOf(plugin.getConfig().getString(is.getType().name() + ".drop"));
                            } catch (IllegalArgumentException ex) {
                                plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material type specified in config!"));
                                return;
                            }
                            e.getDrops().remove(is);
                            is.setType(toSet);
                            e.getDrops().add(is);
                        }
                    }
                }
            } else {


                // No "region" key is set, so the rule applies everywhere. The tool is checked as in
                // the region branch.
                Material toSet = null;

                ConfigurationSection section = plugin.getConfig().getConfigurationSection(is.getType().name());
                if (section.getString("tool") != null) {
                    if (p == null) return;
                    String tool = section.getString("tool");
                    if (tool.startsWith("ANY")) {
                        switch (tool.substring(4)) {
                            case "PICKAXE":
                                if (!p.getInventory().getItemInMainHand().getType().name().contains("PICKAXE"))
                                    return;
                                break;
                            case "SWORD":
                                if (!p.getInventory().getItemInMainHand().getType().name().contains("SWORD"))
                                    return;
                                break;
                            case "SPADE":
                                if (!p.getInventory().getItemInMainHand().getType().name().contains("SPADE"))
                                    return;
                                break;
                            case "HOE":
                                if (!p.getInventory().getItemInMainHand().getType().name().contains("HOE"))
                                    return;
                                break;
                            case "AXE":
                                if (!p.getInventory().getItemInMainHand().getType().name().endsWith("_AXE"))
                                    return;
                                break;
                        }
                    } else if (p.getInventory().getItemInMainHand().getType() != Material.valueOf(tool)) return;
                }

                // Same weighted list as the region branch, applied wherever the death happened.
                if (section.getString("drop").contains("[")) {
                    String[] materialPercentagePairs = section.getString("drop").replace("[", "").replace("]", "").split(",\\s+|,");
                    TreeMap<Integer, Material> tree = new TreeMap<>();

                    int total = 0;
                    for (String str : materialPercentagePairs) {
                        String[] s = str.split("/%");
                        Material mat;
                        try {
                            mat = Material.valueOf(s[0]);
                        } catch (IllegalArgumentException ex) {
                            plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material specified in config!"));
                            return;
                        }
                        int weight;
                        try {
                            weight = Integer.parseInt(s[1]);
                        } catch (NumberFormatException ex) {
                            plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid percentage change specified in config"));
                            return;
                        }

                        total += weight;
                        if (weight != 0) tree.put(total, mat);
                    }

                    Random r = new Random();
                    while (toSet == null) {
                        int chance = r.nextInt(total) + 1;

                        toSet = tree.ceilingEntry(chance).getValue();
                    }

                    e.getDrops().remove(is);
                    is.setType(toSet);
                    e.getDrops().add(is);

                    return;
                }
                try {
                    // Same plain-name rule as the region branch: no durability form is read.
                    toSet = Material.valueOf(plugin.getConfig().getString(is.getType().name() + ".drop"));
                } catch (IllegalArgumentException ex) {
                    plugin.getServer().getOperators().stream().filter(OfflinePlayer::isOnline).forEach(pl -> pl.getPlayer().sendMessage(ChatColor.RED + "Invalid material type specified in config!"));
                    return;
                }
                // Same remove and re-add as above, so the converted stack ends last in the drop
                // list.
                e.getDrops().remove(is);
                is.setType(toSet);
                e.getDrops().add(is);
            }
        }
    }
}
