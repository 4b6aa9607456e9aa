/*
 * Bukkit plugin that broadcasts server-wide announcements built from config values, and answers a
 * help/reload command. onEnable stores the running instance in a static field and registers this
 * class as its own event listener. The static helpers reach the plugin through getInstance, so
 * they work only after onEnable has run. Each broadcast reads its colours and prefix from the
 * config at the moment it is sent, so a reload changes the next message straight away. Two
 * listeners add fixed tab completions and, when a player who is op joins, ask a remote endpoint
 * whether a different plugin version is published.
 */
package vb.$demonannouncements;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginMain extends JavaPlugin implements Listener {
  
  /**
   * Set only in onEnable and read through getInstance; it is null until the plugin has been
   * enabled.
   */
  private static PluginMain instance;

  @Override
  public void onEnable() {
    instance = this;
    // The plugin is both plugin and listener, so onTabComplete and onPlayerJoin only fire after
    // this registration.
    getServer().getPluginManager().registerEvents(this, this);
    
    // Writes the bundled config.yml to the data folder only if it is not already there, so the
    // "prefix", "brackets-color" and "default-color" keys exist on first start.
    saveDefaultConfig();
  }
  
  @Override
  public void onDisable() {
    
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public boolean onCommand(CommandSender commandSender, Command command, String label, String[] commandArgs) {
    // Both branches return true, so Bukkit never prints the command's usage text, even when an
    // exception was caught.
    if(command.getName().equalsIgnoreCase("demonannouncements")) {
      try {
        // commandArgs[0] is read only when at least one argument exists; otherwise null is passed,
        // and checkEquals gives false for null.
        if (checkEquals((commandArgs.length > 0 ? commandArgs[0] : null), "reload")) {
          // The instanceof result is autoboxed to a Boolean and compared with equals, so this
          // branch is taken for the console or any other non-player sender.
          if (checkEquals((commandSender instanceof Player), false)) {
            getInstance().reloadConfig();
            // Runs after reloadConfig, so it writes the freshly loaded values back to the file.
            getInstance().saveConfig();
            // Console senders get the confirmation in the server log rather than the action bar,
            // which only players have.
            getInstance().getLogger().info(ChatColor.translateAlternateColorCodes('&', "&aSuccessfully reloaded &4&lDemon &c&lAnnouncements&a's config!"));
          }
          else {
            getInstance().reloadConfig();
            getInstance().saveConfig();
            ((Player) commandSender).spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', "&aSuccessfully reloaded &4&lDemon &c&lAnnouncements&a's config!")));
          }
        }
        else if (checkEquals((commandArgs.length > 0 ? commandArgs[0] : null), "help")) {
          // Output for "help" differs from the default branch below in just one line, the one
          // naming the no-argument command.
          commandSender.sendMessage(new String[] { ChatColor.translateAlternateColorCodes('&', "&8&l=-=-=-=-=-=-=-=-=-=-=-==-=-=-=-=-=-=-=-=-=-="),
            
            ChatColor.translateAlternateColorCodes('&', "&7 &7 &7 &7 &7 &7 &7 &7 &7 &4&lDemon &c&lAnnouncements"), "",
            
            ChatColor.translateAlternateColorCodes('&', "&7/announce <message> - To announce your message."),
            
            ChatColor.translateAlternateColorCodes('&', "&7/demonannoncements - To show this message."),
            
            ChatColor.translateAlternateColorCodes('&', "&7/demonannoncements reload - To reload the config."),
            
            ChatColor.translateAlternateColorCodes('&', "&eIf you want to change the prefix check the config file!"), "",
            
            ChatColor.translateAlternateColorCodes('&', "&8&l=-=-=-=-=-=-=-=-=-=-=-==-=-=-=-=-=-=-=-=-=-=") });
        }
        else {
          // Reached for no arguments or any argument other than "reload" or "help".
          commandSender.sendMessage(new String[] { ChatColor.translateAlternateColorCodes('&', "&8&l=-=-=-=-=-=-=-=-=-=-=-==-=-=-=-=-=-=-=-=-=-="),
            
            ChatColor.translateAlternateColorCodes('&', "&7 &7 &7 &7 &7 &7 &7 &7 &7 &4&lDemon &c&lAnnouncements"), "",
            
            ChatColor.translateAlternateColorCodes('&', "&7/announce <message> - To announce your message."),
            
            ChatColor.translateAlternateColorCodes('&', "&7/demonannoncements help - To show this message."),
            
            ChatColor.translateAlternateColorCodes('&', "&7/demonannoncements reload - To reload the config."),
            
            ChatColor.translateAlternateColorCodes('&', "&eIf you want to change the prefix check the config file!"), "",
            
            ChatColor.translateAlternateColorCodes('&', "&8&l=-=-=-=-=-=-=-=-=-=-=-==-=-=-=-=-=-=-=-=-=-=") });
        }
      }
      catch(Exception e) {
    	e.printStackTrace();
      }
      return true;
    }
    else if(command.getName().equalsIgnoreCase("announce")) {
      try {
        // Both branches broadcast the same way; they differ only in how incorrect usage is
        // reported, as a title for a player and as two log lines for the console.
        if (checkEquals((commandSender instanceof Player), true)) {
          // True whenever at least one argument is given, because Bukkit does not put null entries
          // in the argument array.
          if ((commandArgs.length > 0 ? commandArgs[0] : null) != null) {
            // The text becomes brackets-color + "[" + prefix + brackets-color + "] " +
            // default-color + message, each piece colour-translated. With brackets-color "&8",
            // prefix "&cNews", default-color "&f" and args ["Hi", "&aall"], players see "[News] Hi
            // all" in dark grey, red, white and green. A missing key becomes the text "null"
            // through String.valueOf.
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("brackets-color")) + "[")
              + ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("prefix")))
              + ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("brackets-color")) + "]")
              + ChatColor.translateAlternateColorCodes('&', " " + String.valueOf(getInstance().getConfig().get("default-color")))
              + ChatColor.translateAlternateColorCodes('&', String.join(" ", createList(commandArgs))));
          }
          else {
            ((Player) commandSender).sendTitle(ChatColor.translateAlternateColorCodes('&', "&cIncorrect usage of the command!"), ChatColor.translateAlternateColorCodes('&', "&cYou need to have message/statement after the command."));
          }
        }
        else {
          if ((commandArgs.length > 0 ? commandArgs[0] : null) != null) {
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("brackets-color")) + "[")
              + ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("prefix")))
              + ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("brackets-color")) + "]")
              + ChatColor.translateAlternateColorCodes('&', " " + String.valueOf(getInstance().getConfig().get("default-color")))
              + ChatColor.translateAlternateColorCodes('&', String.join(" ", createList(commandArgs))));
          }
          else {
            getInstance().getLogger().info(ChatColor.translateAlternateColorCodes('&', "&cIncorrect usage of the command!"));
            getInstance().getLogger().info(ChatColor.translateAlternateColorCodes('&', "&cYou need to have message/statement after the command."));
          }
        }
      }
      catch(Exception e) {
    	e.printStackTrace();
      }
      return true;
    }

    return true;
  }
  
  public static void procedure(String procedure, List procedureArgs) throws Exception {

  }
  
  public static Object function(String function, List functionArgs) throws Exception {

    return null;
  }
  
  // Wraps lists, arrays, collections, iterators or single objects into a list
  public static List createList(Object obj) {
    // A List is returned as the same instance, so changes to the result also change the caller's
    // list.
    if (obj instanceof List) {
      return (List) obj;
    }
    
    List list = new ArrayList();
    // obj must not be null, because getClass is called on it here. Arrays of any component type,
    // primitive ones too, are copied element by element through reflection.
    if (obj.getClass().isArray()) {
      int length = Array.getLength(obj);
      
      for (int i = 0; i < length; i++) {
        list.add(Array.get(obj, i));
      }
      
      return list;
    }
    if (obj instanceof Collection) {
      list.addAll((Collection) obj);
    }
    else if (obj instanceof Iterator) {
      ((Iterator)obj).forEachRemaining(list::add);
    }
    else {
      list.add(obj);
    }
    
    return list;
  }
  
  // Copies a bundled resource into the data folder unless it already exists
  public static void createResourceFile(String path) {
    // path is taken relative to both the plugin data folder and the classpath root, for example
    // "lang/en.yml" maps to dataFolder/lang/en.yml and the resource "/lang/en.yml".
    Path file = getInstance().getDataFolder().toPath().resolve(path);
    if (Files.notExists(file)) {
      try (InputStream inputStream = PluginMain.class.getResourceAsStream("/" + path)) {
        // Creates any missing parent folders, since Files.copy needs the parent directory to
        // exist.
        Files.createDirectories(file.getParent());
        // Files.copy without options fails if the target exists, which the notExists check above
        // rules out.
        Files.copy(inputStream, file);
      }
      catch(IOException e) {
    	e.printStackTrace();
      }
    }

  }

  public static PluginMain getInstance() {
    return instance;
  }
  
  /**
   * Completions are offered only when the whole typed buffer equals one of the listed strings
   * exactly, so each partial word ("h", "he", "hel", and so on) needs its own case. Any other
   * buffer keeps the completions the event already has.
   */
  @EventHandler(priority=EventPriority.NORMAL)
  public void onTabComplete(TabCompleteEvent event) throws Exception {
    if (checkEquals(event.getBuffer(), "/demonannouncement ")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "help", "reload" })));
    }
    else if (checkEquals(event.getBuffer(), "/demonannouncement h")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "help" })));
    }
    else if (checkEquals(event.getBuffer(), "/demonannouncement he")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "help" })));
    }
    else if (checkEquals(event.getBuffer(), "/demonannouncement hel")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "help" })));
    }
    else if (checkEquals(event.getBuffer(), "/demonannouncement r")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "reload" })));
    }
    else if (checkEquals(event.getBuffer(), "/demonannouncement re")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "reload" })));
    }
    else if (checkEquals(event.getBuffer(), "/demonannouncement rel")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "reload" })));
    }
    else if (checkEquals(event.getBuffer(), "/demonannouncement relo")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "reload" })));
    }
    else if (checkEquals(event.getBuffer(), "/demonannouncement reloa")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "reload" })));
    }
    else if (checkEquals(event.getBuffer(), "/da ")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "help", "reload" })));
    }
    else if (checkEquals(event.getBuffer(), "/da h")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "help" })));
    }
    else if (checkEquals(event.getBuffer(), "/da he")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "help" })));
    }
    else if (checkEquals(event.getBuffer(), "/da hel")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "help" })));
    }
    else if (checkEquals(event.getBuffer(), "/da r")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "reload" })));
    }
    else if (checkEquals(event.getBuffer(), "/da re")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "reload" })));
    }
    else if (checkEquals(event.getBuffer(), "/da rel")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "reload" })));
    }
    else if (checkEquals(event.getBuffer(), "/da relo")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "reload" })));
    }
    else if (checkEquals(event.getBuffer(), "/da reloa")) {
      event.setCompletions(new ArrayList<String>(Arrays.asList(new String[] { "reload" })));
    }
  }
  
  @EventHandler(priority=EventPriority.NORMAL)
  public void onPlayerJoin(PlayerJoinEvent event) throws Exception {
    // The op check runs after hasSpigotUpdate, so the remote lookup is made for every joining
    // player. getSpigotVersion makes a second request for the text of the message.
    if (hasSpigotUpdate("100526") && event.getPlayer().isOp()) {
      event.getPlayer().sendMessage(new String[] { ChatColor.translateAlternateColorCodes('&', "&cThere is a new version of &nDemon Announcements&c!"), ChatColor.translateAlternateColorCodes('&', "&4Link for the new version: &n") + getSpigotVersion("100526") });
    }
  }
  
  // Returns the latest version published on Spigot, or the installed one if it can't be fetched
  public static String getSpigotVersion(String resourceId) {
    // The installed version is the fallback, returned when the response is empty or the request
    // throws an IOException.
    String newVersion = getInstance().getDescription().getVersion();
    // The system property "demonannouncements.update-url" can replace the base URL; resourceId is
    // appended to whichever base is used.
    try (InputStream inputStream = new URL(System.getProperty("demonannouncements.update-url", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId).openStream();
         Scanner scanner = new Scanner(inputStream)) {
      if (scanner.hasNext()) {
        // Scanner.next returns only the first whitespace-separated token of the response.
        newVersion = scanner.next();
      }
    }
    catch (IOException ioException) {
      ioException.printStackTrace();
    }
    
    return newVersion;
  }
  
  // Null-safe equality that compares numbers by their double value
  public static boolean checkEquals(Object o1, Object o2) {
    // A null on either side gives false, so even two nulls are not equal.
    if (o1 == null || o2 == null) {
      return false;
    }
    
    // Two Numbers are compared by their double value, so Integer 1 and Double 1.0 are equal. Other
    // pairs use equals, so Integer 1 and String "1" are not.
    return (o1 instanceof Number && o2 instanceof Number) ? (
      ((Number) o1).doubleValue() == ((Number) o2).doubleValue()) : 
        o1.equals(o2);
  }
  
  public static boolean hasSpigotUpdate(String resourceId) {
    boolean hasUpdate = false;
    
    try (InputStream inputStream = new URL(System.getProperty("demonannouncements.update-url", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId).openStream();
         Scanner scanner = new Scanner(inputStream)) {
      if (scanner.hasNext()) {
        // Any difference from the version in plugin.yml counts, not only a higher one. "1.2"
        // against a remote "1.3" gives true, and "1.3" against "1.3" gives false.
        hasUpdate = !getInstance().getDescription().getVersion().equalsIgnoreCase(scanner.next());
      }
    }
    catch (IOException ioException) {
      ioException.printStackTrace();
      // A failed request is reported as no update, so joining ops see no message when the endpoint
      // cannot be reached.
      hasUpdate = false;
    }
    
    return hasUpdate;
  }
}
