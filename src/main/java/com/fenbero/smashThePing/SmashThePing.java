/*
 * Lets a mace hit land on a blocking player right after an axe hit from the same attacker, by
 * clearing the target's damage-immunity timer, with a configurable window to absorb latency. The
 * damage handler records axe hits on blocking players in a map keyed by attacker and schedules
 * their expiry. It consumes a matching record when that attacker next strikes the same target with
 * a mace. The admin command toggles the feature, changes and saves the window, and reports how
 * many records are pending, while tab completion offers subcommands and sample millisecond values.
 */
package com.fenbero.smashThePing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class SmashThePing extends JavaPlugin implements Listener, TabCompleter {
    /**
     * Holds one pending axe hit per attacker, so a newer axe hit replaces the older one whatever
     * its target.
     */
    private final Map<UUID, AxeHitData> pendingAxeHits = new HashMap<>();
    /**
     * Read from config at enable and changed by the set subcommand; both the combo check and the
     * expiry delay derive from it.
     */
    private long compensationWindowMs;
    /**
     * Not written to config, so every enable starts with compensation on.
     */
    private boolean enabled = true;

    @Override
    public void onEnable() {
        // Load config
        loadConfig();

        // Register events
        Bukkit.getPluginManager().registerEvents(this, this);

        // Register tab completer
        getCommand("smashping").setTabCompleter(this);

        getLogger().info("SmashThePing enabled with compensation window: " + compensationWindowMs + " ms");
    }

    /**
     * Writes the 500 ms default only when the key is absent, then reads it back, so an existing
     * value is never overwritten.
     */
    private void loadConfig() {
        if (!getConfig().contains("compensation-window-ms")) {
            getConfig().set("compensation-window-ms", 500);
            saveConfig();
        }
        compensationWindowMs = getConfig().getLong("compensation-window-ms", 500L);
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!enabled) return;

        // Only player-versus-player hits go on; hits by mobs or by projectiles return here.
        if (!(event.getDamager() instanceof Player attacker) ||
                !(event.getEntity() instanceof Player target)) {
            return;
        }

        Material weapon = attacker.getInventory().getItemInMainHand().getType();

        // Track axe hits
        if (isAxe(weapon) && target.isBlocking()) {
            // The cleanup delay is the window in ticks (50 ms each) plus 20 ticks of slack: a 500
            // ms window gives 10 + 20 = 30 ticks, about 1.5 s.
            pendingAxeHits.put(attacker.getUniqueId(), new AxeHitData(target.getUniqueId(), System.currentTimeMillis()));

            // Schedule cleanup after compensation window
            new BukkitRunnable() {
                @Override
                public void run() {
                    AxeHitData data = pendingAxeHits.get(attacker.getUniqueId());
                    // The stored time is checked again when the task runs, so if a newer axe hit
                    // has replaced the entry and is still inside the window it survives, and that
                    // hit's own task removes it later.
                    if (data != null && System.currentTimeMillis() - data.timestamp > compensationWindowMs) {
                        pendingAxeHits.remove(attacker.getUniqueId());
                    }
                }
            }.runTaskLater(this, (compensationWindowMs / 50) + 20);
        }

        // Process stun-slam for mace hits
        if (isMace(weapon)) {
            AxeHitData axeData = pendingAxeHits.get(attacker.getUniqueId());
            // The mace must hit the same player the axe hit; a mace hit on anyone else leaves the
            // record in place.
            if (axeData != null && axeData.targetUUID.equals(target.getUniqueId())) {
                long elapsed = System.currentTimeMillis() - axeData.timestamp;

                // The bound is inclusive: with a 500 ms window a mace hit 500 ms after the axe
                // still counts and one at 501 ms does not, and that stale record waits for its
                // cleanup task.
                if (elapsed <= compensationWindowMs) {
                    // Enable no-hit delay bypass
                    target.setNoDamageTicks(0);
                    // Zeroing both the current timer and its maximum lets the target take damage
                    // again at once instead of staying immune after this hit.
                    target.setMaximumNoDamageTicks(0);

                    // Reset no-hit delay after short delay
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            // One tick later the maximum goes back to 20, so immunity is suspended
                            // only briefly.
                            target.setMaximumNoDamageTicks(20);
                        }
                    }.runTaskLater(this, 1);

                    getLogger().info(String.format("Stun-slam allowed for %s -> %s (elapsed: %dms)",
                            attacker.getName(), target.getName(), elapsed));

                    // Removing the record means one axe hit can enable at most one mace combo.
                    pendingAxeHits.remove(attacker.getUniqueId());
                }
            }
        }
    }

    private boolean isAxe(Material material) {
        return material == Material.WOODEN_AXE ||
                material == Material.STONE_AXE ||
                material == Material.IRON_AXE ||
                material == Material.GOLDEN_AXE ||
                material == Material.DIAMOND_AXE ||
                material == Material.NETHERITE_AXE;
    }

    private boolean isMace(Material material) {
        try {
            // valueOf throws IllegalArgumentException when the server's Material enum has no MACE
            // constant; the catch then counts iron, diamond and netherite hoes as maces.
            return material == Material.valueOf("MACE");
        } catch (IllegalArgumentException e) {
            return material == Material.IRON_HOE ||
                    material == Material.DIAMOND_HOE ||
                    material == Material.NETHERITE_HOE;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before the command name, so a sender without it gets the denial
        // for any command routed here.
        if (!sender.hasPermission("smashping.admin")) {
            sender.sendMessage("§cYou don't have permission to use this command!");
            return true;
        }

        if (command.getName().equalsIgnoreCase("smashping")) {
            if (args.length == 0) {
                sender.sendMessage("§6SmashThePing Commands:");
                sender.sendMessage("§e/smashping toggle §7- Enable/disable ping compensation");
                sender.sendMessage("§e/smashping set <ms> §7- Set compensation window (current: " + compensationWindowMs + "ms)");
                sender.sendMessage("§e/smashping info §7- Show current settings");
                return true;
            }

            if (args[0].equalsIgnoreCase("toggle")) {
                enabled = !enabled;
                sender.sendMessage("§aStun-slam ping compensation is now " + (enabled ? "§2enabled" : "§cdisabled"));
                return true;
            }

            // A set with a missing or extra argument skips this branch and ends at return false,
            // which makes Bukkit show the command's usage.
            if (args[0].equalsIgnoreCase("set") && args.length == 2) {
                try {
                    long newWindow = Long.parseLong(args[1]);
                    // Both ends are accepted: 0 and 2000 pass, while -1 or 2001 are rejected
                    // before the current window changes.
                    if (newWindow < 0 || newWindow > 2000) {
                        sender.sendMessage("§cCompensation window must be between 0-2000ms");
                        return true;
                    }

                    compensationWindowMs = newWindow;
                    // Saved so the new window survives a restart, unlike the toggle.
                    getConfig().set("compensation-window-ms", compensationWindowMs);
                    saveConfig();

                    sender.sendMessage("§aCompensation window set to §2" + compensationWindowMs + "ms");
                } catch (NumberFormatException e) {
                    sender.sendMessage("§cInvalid number!");
                }
                return true;
            }

            if (args[0].equalsIgnoreCase("info")) {
                sender.sendMessage("§6=== SmashThePing Info ===");
                sender.sendMessage("§eStatus: " + (enabled ? "§2Enabled" : "§cDisabled"));
                sender.sendMessage("§eCompensation Window: §f" + compensationWindowMs + "ms");
                sender.sendMessage("§ePending Combos: §f" + pendingAxeHits.size());
                return true;
            }
        }

        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!command.getName().equalsIgnoreCase("smashping")) {
            return null;
        }

        if (args.length == 1) {
            // Lowercased so "TO" still completes to toggle; an empty argument matches all three
            // subcommands.
            String input = args[0].toLowerCase();
            List<String> completions = new ArrayList<>();

            for (String subCmd : List.of("toggle", "set", "info")) {
                if (subCmd.startsWith(input)) {
                    completions.add(subCmd);
                }
            }
            return completions;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("set")) {
            String input = args[1];
            List<String> completions = new ArrayList<>();

            // Suggest common ping values
            for (String ping : List.of("50", "100", "150", "200", "250", "300", "400", "500", "750", "1000")) {
                // These are only suggestions; set accepts any whole number from 0 to 2000.
                if (ping.startsWith(input)) {
                    completions.add(ping);
                }
            }
            return completions;
        }

        return new ArrayList<>();
    }

    /**
     * Records which player an attacker's axe hit and when, in epoch milliseconds; both fields are
     * final, so a new hit stores a new object.
     */
    private static class AxeHitData {
        final UUID targetUUID;
        final long timestamp;

        AxeHitData(UUID targetUUID, long timestamp) {
            this.targetUUID = targetUUID;
            this.timestamp = timestamp;
        }
    }
}
