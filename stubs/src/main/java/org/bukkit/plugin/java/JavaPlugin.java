// Stand-in for Bukkit's JavaPlugin: a plug-in's commands, config.yml and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private final FileConfiguration config = new FileConfiguration();
    private File configFile;
    private Map<String, Command> commands;
    private Logger logger;

    public final void init(String name, File dataFolder, Map<String, Command> commands) throws IOException {
        configFile = new File(dataFolder, "config.yml");
        this.commands = commands;
        logger = Logger.getLogger(name);
        // Reads config.yml once here, where Bukkit reads it on the first getConfig and adds
        // defaults from the jar's config.yml.
        config.load(configFile);
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void saveConfig() {
        try {
            config.save(configFile);
        } catch (IOException e) {
            logger.severe(e.toString());
        }
    }

    public Logger getLogger() {
        return logger;
    }
}
