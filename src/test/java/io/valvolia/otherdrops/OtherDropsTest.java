/*
 * Drives the plugin end to end: each test writes YAML rules to config.yml, breaks a stone or kills
 * a mob at x = 5 or x = 20, then checks what fell into the world and the event's state. start()
 * builds a new server over the same temporary folder, so calling it again inside a test acts as a
 * restart that keeps the config file. The helpers fire events through the server, which runs the
 * plugin's listener and then the vanilla result. dropped() reads and empties the world's drop log,
 * so each check sees only drops from the events since the last check.
 */
package io.valvolia.otherdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the plugin as the stand-in server loads it: from plugin.yml in the build's
 * classes folder, with its rules in the data folder's config.yml. The region "mine" spans
 * 0..10 on each axis; x = 5 is inside it and x = 20 outside.
 */
class OtherDropsTest {

    /**
     * JUnit gives each test a new empty folder, and it stays the same for the whole test, so a
     * second start() finds the config written earlier.
     */
    @TempDir
    File pluginFolder;

    private Server server;
    private World world;
    private Player alex;

    @BeforeEach
    void start() throws Exception {
        // A new server also means a new world and a new Alex with an empty hand and no messages.
        server = new Server(pluginFolder);
        world = server.getWorld();
        alex = server.getPlayer("Alex");
        ((WorldGuardPlugin) server.getPluginManager().getPlugin("WorldGuard")).getRegionManager(world)
                .addRegion(new ProtectedRegion("mine", new Location(world, 0, 0, 0), new Location(world, 10, 10, 10)));
        // Loads the plugin from target/classes, so the classes and plugin.yml must be built before
        // the tests run.
        server.getPluginManager().loadPlugin(new File("target/classes"));
    }

    private void config(String yaml) throws IOException {
        // The OtherDrops folder already exists because onEnable wrote the default config there at
        // start. Each test that changes the config after an event has fired calls start() before
        // the next event.
        Files.write(new File(pluginFolder, "OtherDrops/config.yml").toPath(), yaml.getBytes(StandardCharsets.UTF_8));
    }

    private BlockBreakEvent breakStone(int x, Material held) {
        alex.getInventory().setItemInMainHand(new ItemStack(held));
        // y and z are fixed at 5, so x alone decides whether the block is inside "mine". The
        // single natural STONE drop is what falls when no rule applies.
        Block stone = new Block(new Location(world, x, 5, 5), Material.STONE, Collections.singletonList(new ItemStack(Material.STONE)));
        BlockBreakEvent event = new BlockBreakEvent(stone, alex);
        server.breakBlock(event);
        return event;
    }

    /**
     * Alex kills the entity holding that item; with none held, no player kills it.
     */
    private void kill(EntityType type, int x, Material held, Material... drops) {
        if (held != null) alex.getInventory().setItemInMainHand(new ItemStack(held));
        List<ItemStack> list = new ArrayList<>();
        for (Material drop : drops) list.add(new ItemStack(drop));
        // The drop list is a mutable ArrayList because the server drops whatever the list holds
        // once the handler returns.
        server.killEntity(new EntityDeathEvent(new LivingEntity(type, new Location(world, x, 5, 5), held == null ? null : alex), list));
    }

    /**
     * What fell into the world since the last call.
     */
    private String dropped() {
        String dropped = world.getDropped().toString();
        // Clearing the list makes the next call report only new drops.
        world.getDropped().clear();
        return dropped;
    }

    @Test
    void startWritesDefaultConfigAndRegistersListener() throws Exception {
        assertTrue(new File(pluginFolder, "OtherDrops/config.yml").isFile());
        breakStone(5, Material.AIR);
        // The string is the list's toString, with each stack shown as type, amount and durability.
        assertEquals("[STONE x1 durability 0]", dropped(), "the default config holds no rule");

        config("STONE:\n  drop: DIAMOND\n");
        // This restart keeps the edited file, so the second check shows that onEnable does not
        // overwrite an existing config.
        start();
        breakStone(5, Material.AIR);
        assertEquals("[DIAMOND x1 durability 0]", dropped(), "after a restart the edited config is kept and read");
    }

    @Test
    void blockDropByRegionRule() throws IOException {
        config("STONE:\n  mine:\n    drop: DIAMOND:3\n    tool: ANY_PICKAXE\n  drop: GRAVEL\n");
        BlockBreakEvent event = breakStone(5, Material.IRON_PICKAXE);
        // The server skips its AIR and natural drops when the event is cancelled, so the AIR block
        // and the DIAMOND here come from the plugin. "DIAMOND:3" gives durability 3.
        assertTrue(event.isCancelled());
        assertEquals(Material.AIR, event.getBlock().getType());
        assertEquals("[DIAMOND x1 durability 3]", dropped());

        // A sword does not meet ANY_PICKAXE, so the region rule does not apply, and the
        // material-level GRAVEL is not used either. The natural STONE falls.
        assertFalse(breakStone(5, Material.IRON_SWORD).isCancelled());
        assertEquals("[STONE x1 durability 0]", dropped());
    }

    @Test
    void blockDropByMaterialRule() throws Exception {
        config("STONE:\n  mine:\n    drop: DIAMOND\n  drop: [GRAVEL/%0, COBBLESTONE:2/%10]\n");
        // GRAVEL has weight 0, so COBBLESTONE is the only entry that can be picked, with
        // durability 2.
        assertTrue(breakStone(20, Material.AIR).isCancelled());
        assertEquals("[COBBLESTONE x1 durability 2]", dropped());

        config("STONE:\n  drop: [GRAVEL/%1]\n");
        start();
        breakStone(20, Material.AIR);
        assertEquals("[GRAVEL x1 durability 0]", dropped(), "an entry without durability gets 0");
    }

    @Test
    void mobDropLists() throws IOException {
        // In "mine" only the region list applies. Outside it, ROTTEN_FLESH (no weight) and
        // BONE/%100 fall and FEATHER/%0 does not. The natural STRING falls in neither case.
        config("ZOMBIE:\n  drops: [ROTTEN_FLESH:1, BONE/%100, FEATHER/%0]\n  mine:\n    drops: [INK_SACK:4/%100]\n");
        kill(EntityType.ZOMBIE, 5, Material.AIR, Material.STRING);
        assertEquals("[INK_SACK x1 durability 4]", dropped());
        kill(EntityType.ZOMBIE, 20, Material.AIR, Material.STRING);
        assertEquals("[ROTTEN_FLESH x1 durability 1, BONE x1 durability 0]", dropped());
    }

    @Test
    void mobItemDropByMaterialRule() throws IOException {
        config("BONE:\n  drop: ARROW\n  region: mine\n");
        kill(EntityType.COW, 5, Material.AIR, Material.LEATHER, Material.BONE);
        // Only the BONE stack is replaced, in place, so LEATHER keeps its place ahead of ARROW.
        assertEquals("[LEATHER x1 durability 0, ARROW x1 durability 0]", dropped());
        kill(EntityType.COW, 20, Material.AIR, Material.BONE);
        assertEquals("[BONE x1 durability 0]", dropped());
    }

    @Test
    void badConfigTellsOnlineOperators() throws IOException {
        // The first rule names no Material, and the second has a weight that is not a number.
        config("STONE:\n  drop: DIAMONDS\nZOMBIE:\n  drops: [BONE/%many]\n");
        Player op = server.getPlayer("Op");
        op.setOp(true);
        Player away = server.getPlayer("Away");
        away.setOp(true);
        away.setOnline(false);

        // The bad block rule leaves the break alone, but the bad mob rule leaves the zombie with
        // no drops at all.
        assertFalse(breakStone(20, Material.AIR).isCancelled());
        assertEquals("[STONE x1 durability 0]", dropped());
        kill(EntityType.ZOMBIE, 20, Material.AIR, Material.STRING);
        assertEquals("[]", dropped());

        // Each bad rule sends one red message, in the order the events came. Only an operator who
        // is online gets them.
        assertEquals(Arrays.asList(ChatColor.RED + "Invalid material type specified in config!",
                ChatColor.RED + "Invalid percentage specified in config!"), op.getMessages());
        assertTrue(away.getMessages().isEmpty());
        assertTrue(alex.getMessages().isEmpty());
    }

    @Test
    void toolRules() throws IOException {
        config("STONE:\n  mine:\n    drop: DIAMOND\n    tool: ANY_AXE\n  drop: GRAVEL\n  tool: DIAMOND_PICKAXE\n"
                + "BONE:\n  drop: ARROW\n  tool: DIAMOND_SWORD\n");
        // ANY_AXE needs an axe; a pickaxe does not meet it.
        breakStone(5, Material.IRON_PICKAXE);
        // A pickaxe does not meet ANY_AXE, and the material-level GRAVEL rule is not used in its
        // place.
        assertEquals("[STONE x1 durability 0]", dropped());
        breakStone(5, Material.IRON_AXE);
        assertEquals("[DIAMOND x1 durability 0]", dropped());

        // An exact tool on a material-level rule must be held, for blocks and for mob item drops.
        breakStone(20, Material.IRON_PICKAXE);
        assertEquals("[STONE x1 durability 0]", dropped());
        breakStone(20, Material.DIAMOND_PICKAXE);
        assertEquals("[GRAVEL x1 durability 0]", dropped());
        // The BONE rule's tool applies to an item a skeleton drops, checked against the killer's
        // main hand.
        kill(EntityType.SKELETON, 20, Material.IRON_SWORD, Material.BONE);
        assertEquals("[BONE x1 durability 0]", dropped());
        kill(EntityType.SKELETON, 20, Material.DIAMOND_SWORD, Material.BONE);
        assertEquals("[ARROW x1 durability 0]", dropped());

        // A mob that no player killed meets no tool setting, and the handler does not fail.
        PrintStream err = System.err;
        ByteArrayOutputStream failures = new ByteArrayOutputStream();
        // The plugin manager prints whatever a handler throws to System.err. Capturing it lets the
        // test see that the killer-less death threw nothing. The finally block restores the stream
        // even if kill throws.
        System.setErr(new PrintStream(failures));
        try {
            kill(EntityType.SKELETON, 20, null, Material.BONE);
        } finally {
            System.setErr(err);
        }
        assertEquals("[BONE x1 durability 0]", dropped());
        assertEquals("", failures.toString());
    }

    @Test
    void weightRules() throws IOException {
        // An entry of weight 0 is never picked and does not take the place of the entry before it.
        config("STONE:\n  mine:\n    drop: [DIAMOND/%1, GRAVEL/%0]\n  drop: [COAL:1/%1, FLINT/%0]\n"
                + "BONE:\n  drop: [ARROW/%1, FEATHER/%0]\n");
        // DIAMOND/%1 followed by GRAVEL/%0 gives a total weight of 1, and DIAMOND is the only
        // entry that can be picked.
        breakStone(5, Material.AIR);
        assertEquals("[DIAMOND x1 durability 0]", dropped());
        breakStone(20, Material.AIR);
        assertEquals("[COAL x1 durability 1]", dropped());
        kill(EntityType.SKELETON, 20, Material.AIR, Material.BONE);
        assertEquals("[ARROW x1 durability 0]", dropped());
    }
}
