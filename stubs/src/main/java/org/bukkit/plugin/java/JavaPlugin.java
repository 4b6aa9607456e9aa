// Stand-in for the Bukkit API's JavaPlugin: a plugin's data folder, config, description and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
  
  private Server server;
  private PluginDescriptionFile description;
  private File dataFolder;
  private File configFile;
  private FileConfiguration config;
  private Logger logger;

  // Called by the server once, before onEnable.
  public void init(Server server, PluginDescriptionFile description, File dataFolder) {
    this.server = server;
    this.description = description;
    this.dataFolder = dataFolder;
    configFile = new File(dataFolder, "config.yml");
    // Writes each record to the console after the plugin's name.
    logger = new Logger(description.getName(), null) {
      @Override
      public void log(LogRecord record) {
        server.getConsoleSender().sendMessage("[" + getName() + "] " + record.getMessage());
      }
    };
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }

  public Server getServer() {
    return server;
  }

  public PluginDescriptionFile getDescription() {
    return description;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public Logger getLogger() {
    return logger;
  }

  public FileConfiguration getConfig() {
    if (config == null) {
      reloadConfig();
    }
    return config;
  }

  public void reloadConfig() {
    // Unlike Bukkit, which takes defaults from the bundled config.yml here, this stub sets none,
    // so keys absent from the file read as null.
    config = new FileConfiguration();
    try {
      if (configFile.exists()) {
        config.load(configFile);
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void saveConfig() {
    try {
      getConfig().save(configFile);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  // Copies the bundled config.yml into the data folder only when none is there.
  public void saveDefaultConfig() {
    if (!configFile.exists()) {
      try (InputStream stream = getClass().getResourceAsStream("/config.yml")) {
        dataFolder.mkdirs();
        Files.copy(stream, configFile.toPath());
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
