// Stand-in Minecraft server: starts the plug-in that plugin.yml names and drives it from console lines.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(message.replaceAll("\u00a7.", ""));
        }
    };

    private record Task(long due, Runnable runnable) {
    }

    public Server(File workDir) throws Exception {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((name, entry) -> commands.put(name, new Command(name, entry.get("usage"))));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(workDir, "plugins/" + name), commands);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            server.handle(in.nextLine());
        }
    }

    /**
     * Bukkit's scheduler runs a delayed task on a later server tick. Here each tick counts as 50
     * ms of wall-clock time, and due tasks run only inside handle, so a 10-tick task runs at the
     * first handle or wait that reaches 500 ms later.
     */
    public void runTaskLater(Runnable runnable, long ticks) {
        tasks.add(new Task(System.currentTimeMillis() + ticks * 50, runnable));
    }

    public void handle(String line) throws Exception {
        runDue(System.currentTimeMillis());
        String[] words = line.split(" ", -1);
        switch (words[0]) {
            case "as" -> dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
            case "tab" -> {
                Command command = commands.get(words[1]);
                System.out.println(command.getTabCompleter().onTabComplete(console, command, words[1], Arrays.copyOfRange(words, 2, words.length)));
            }
            case "hold" -> player(words[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(words[2])));
            case "block" -> player(words[1]).setBlocking(!player(words[1]).isBlocking());
            case "hit" -> {
                Player target = player(words[2]);
                // Unlike a Bukkit server, the hit applies no damage and never sets no-damage ticks
                // itself, so the printed values are only those that listeners set.
                pluginManager.callEvent(new EntityDamageByEntityEvent(player(words[1]), target));
                System.out.println(words[2] + ": no-damage ticks " + target.getNoDamageTicks() + ", maximum " + target.getMaximumNoDamageTicks());
            }
            case "wait" -> runDue(System.currentTimeMillis() + Long.parseLong(words[1]));
            default -> dispatch(console, words);
        }
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    private void dispatch(CommandSender sender, String[] words) {
        Command command = commands.get(words[0]);
        if (command == null) {
            System.out.println("Unknown command: " + words[0]);
        } else if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
    }

    // Runs the tasks due by then, each at its time.
    private void runDue(long until) throws InterruptedException {
        tasks.sort(Comparator.comparingLong(Task::due));
        while (!tasks.isEmpty() && tasks.get(0).due <= until) {
            Thread.sleep(Math.max(0, tasks.get(0).due - System.currentTimeMillis()));
            tasks.remove(0).runnable.run();
        }
        Thread.sleep(Math.max(0, until - System.currentTimeMillis()));
    }
}
