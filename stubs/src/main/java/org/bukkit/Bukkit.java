// Stand-in for the Bukkit API's Bukkit class: the static door to the running stand-in server.
package org.bukkit;

public final class Bukkit {
  
  static Server server;

  // Sends the message to every online player and to the console.
  public static void broadcastMessage(String message) {
    server.players.values().forEach(player -> player.sendMessage(message));
    server.getConsoleSender().sendMessage(message);
  }
}
