// Stand-in for the Bukkit API's Player: prints all that reaches the player under its name and kind.
package org.bukkit.entity;

import java.io.PrintStream;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
  
  private final String name;
  private final boolean op;
  private final PrintStream out;

  /**
   * Bukkit's Player is an interface with no constructor; in this stub the console's join command
   * builds each player with a fixed op flag.
   */
  public Player(String name, boolean op, PrintStream out) {
    this.name = name;
    this.op = op;
    this.out = out;
  }

  public boolean isOp() {
    return op;
  }

  public void show(String kind, String text) {
    out.println("[" + name + " " + kind + "] " + text);
  }

  @Override
  public void sendMessage(String message) {
    show("chat", message);
  }

  public void sendTitle(String title, String subtitle) {
    show("title", title);
    show("subtitle", subtitle);
  }

  public Spigot spigot() {
    return new Spigot();
  }

  public class Spigot {

    public void sendMessage(ChatMessageType position, BaseComponent... components) {
      show(position.name().toLowerCase().replace('_', ' '), BaseComponent.toLegacyText(components));
    }
  }
}
