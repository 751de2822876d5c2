// Stand-in for the Bukkit API's Player: it keeps and prints each message it receives.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player: online until set otherwise, an operator only when made one.
 */
public class Player extends LivingEntity implements OfflinePlayer {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private boolean online = true;
    private boolean op;

    public Player(String name) {
        super(EntityType.PLAYER, null, null);
        this.name = name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("Message to " + name + ": " + message);
    }

    /**
     * Each message this player received, oldest first.
     */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }
}
