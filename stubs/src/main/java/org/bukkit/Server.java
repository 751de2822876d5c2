// Stand-in for a Minecraft server, the host that loads Bukkit plugins. It holds one world, its
// players and the WorldGuard stand-in, fires events, does the vanilla part after them, and reads
// commands from standard input (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;

/**
 * A server with the world "world" and the WorldGuard stand-in enabled under the name WorldGuard.
 */
public class Server {

    private final File pluginFolder;
    private final PluginManager pluginManager = new PluginManager(this);
    private final World world = new World("world");
    private final WorldGuardPlugin worldGuard = new WorldGuardPlugin();
    private final Map<String, Player> players = new LinkedHashMap<>();

    /**
     * A server whose plugins keep their data in pluginFolder/&lt;name&gt;/.
     */
    public Server(File pluginFolder) {
        this.pluginFolder = pluginFolder;
        pluginManager.enablePlugin("WorldGuard", worldGuard);
    }

    public File getPluginFolder() {
        return pluginFolder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld() {
        return world;
    }

    /**
     * The player of that name; one not seen before joins, online and not an operator.
     */
    public Player getPlayer(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    public Set<OfflinePlayer> getOperators() {
        Set<OfflinePlayer> operators = new LinkedHashSet<>();
        for (Player player : players.values()) {
            if (player.isOp()) operators.add(player);
        }
        return operators;
    }

    /**
     * Fires the event; unless it was cancelled, the block becomes AIR and its natural drops fall.
     */
    public void breakBlock(BlockBreakEvent event) {
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        Block block = event.getBlock();
        block.setType(Material.AIR);
        for (ItemStack drop : block.getDrops()) block.getLocation().getWorld().dropItem(block.getLocation(), drop);
    }

    /**
     * Fires the event, then the drops that it holds fall where the entity died.
     */
    public void killEntity(EntityDeathEvent event) {
        Location location = event.getEntity().getLocation();
        pluginManager.callEvent(event);
        for (ItemStack drop : event.getDrops()) location.getWorld().dropItem(location, drop);
    }

    /**
     * Runs one console command, split on spaces; a command it cannot read throws.
     */
    public void command(String[] args) {
        switch (args[0]) {
            case "op":
                getPlayer(args[1]).setOp(true);
                break;
            case "hold":
                getPlayer(args[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(args[2])));
                break;
            case "region":
                worldGuard.getRegionManager(world).addRegion(new ProtectedRegion(args[1], at(args, 2), at(args, 5)));
                break;
            case "break":
                Material type = Material.valueOf(args[2]);
                List<ItemStack> drops = items(args, 6);
                if (drops.isEmpty()) drops.add(new ItemStack(type));
                breakBlock(new BlockBreakEvent(new Block(at(args, 3), type, drops), getPlayer(args[1])));
                break;
            case "kill":
                LivingEntity entity = new LivingEntity(EntityType.valueOf(args[1]), at(args, 2), args[5].equals("-") ? null : getPlayer(args[5]));
                killEntity(new EntityDeathEvent(entity, items(args, 6)));
                break;
            default:
                throw new IllegalArgumentException(args[0]);
        }
    }

    private Location at(String[] args, int from) {
        return new Location(world, Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    private static List<ItemStack> items(String[] args, int from) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = from; i < args.length; i++) items.add(new ItemStack(Material.valueOf(args[i])));
        return items;
    }

    /**
     * Starts the server in the working folder: loads each plugin jar in plugins/, then runs one
     * command a line from standard input until it ends.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        File[] jars = server.pluginFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) server.pluginManager.loadPlugin(jar);
        }
        System.out.println("Ready. Commands: op, hold, region, break, kill");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().isEmpty()) continue;
            try {
                server.command(line.trim().split("\\s+"));
            } catch (RuntimeException ex) {
                System.out.println("Cannot read: " + line);
            }
        }
    }
}
