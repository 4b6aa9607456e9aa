// Stand-in for the Minecraft server and the Bukkit API's Server: loads the plugin from its plugin.yml
// and runs a console that types console commands and lets players join, type commands and press tab.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
  
  final Map<String, Player> players = new LinkedHashMap<>();
  private final PrintStream out;
  private final CommandSender consoleSender;
  private final PluginManager pluginManager = new PluginManager();
  // Each command label and alias from plugin.yml, mapped to the command's name.
  private final Map<String, String> commands = new HashMap<>();
  private final JavaPlugin plugin;

  public static void main(String[] args) throws Exception {
    Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String line;
    while ((line = reader.readLine()) != null && !line.equals("stop")) {
      server.console(line);
    }
    server.plugin.onDisable();
  }

  // Loads the plugin named by plugin.yml on the classpath and enables it, with its data folder
  // under folder/plugins.
  public Server(File folder, PrintStream out) throws Exception {
    this.out = out;
    consoleSender = out::println;
    Bukkit.server = this;
    PluginDescriptionFile description;
    try (InputStream stream = Server.class.getResourceAsStream("/plugin.yml")) {
      description = new PluginDescriptionFile(stream);
    }
    description.getCommands().forEach((name, options) -> {
      commands.put(name, name);
      for (Object alias : (List<?>) options.getOrDefault("aliases", List.of())) {
        commands.put(String.valueOf(alias), name);
      }
    });
    plugin = (JavaPlugin) Class.forName(description.getMain()).getConstructor().newInstance();
    plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
    plugin.onEnable();
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public CommandSender getConsoleSender() {
    return consoleSender;
  }

  // One console line: join NAME [op], as NAME /TEXT, tab NAME BUFFER, or a console command.
  public void console(String line) {
    String[] words = line.split(" ", 3);
    if (words[0].equals("join")) {
      Player player = new Player(words[1], words.length > 2 && words[2].equals("op"), out);
      players.put(words[1], player);
      pluginManager.callEvent(new PlayerJoinEvent(player));
    }
    else if (words[0].equals("as")) {
      dispatch(players.get(words[1]), words[2].substring(1));
    }
    else if (words[0].equals("tab")) {
      TabCompleteEvent event = new TabCompleteEvent(words[2], new ArrayList<>());
      pluginManager.callEvent(event);
      players.get(words[1]).show("completions", String.valueOf(event.getCompletions()));
    }
    else {
      dispatch(consoleSender, line);
    }
  }

  // Runs a command line without its slash; the arguments are the words after the label.
  private void dispatch(CommandSender sender, String commandLine) {
    String[] words = commandLine.trim().split(" +");
    String name = commands.get(words[0].toLowerCase());
    if (name == null) {
      sender.sendMessage("Unknown command.");
      return;
    }
    plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
  }
}
