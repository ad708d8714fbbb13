// Stand-in for Bukkit's Player: no permissions; messages go to the console.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements Entity, CommandSender {
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean blocking;
    private int noDamageTicks;
    private int maximumNoDamageTicks = 20;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public int getNoDamageTicks() {
        return noDamageTicks;
    }

    public void setNoDamageTicks(int ticks) {
        noDamageTicks = ticks;
    }

    public int getMaximumNoDamageTicks() {
        return maximumNoDamageTicks;
    }

    public void setMaximumNoDamageTicks(int ticks) {
        maximumNoDamageTicks = ticks;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Denies every permission, even to operators, unlike Bukkit.
        return false;
    }

    @Override
    public void sendMessage(String message) {
        // Prints to standard output, where Bukkit sends the message to the player's client.
        System.out.println("[to " + name + "] " + message.replaceAll("\u00a7.", ""));
    }
}
