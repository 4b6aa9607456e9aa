/*
 * Runs the plugin end to end: each test builds a new Server on a fresh temporary folder, whose
 * constructor loads and enables the plugin, so config.yml already exists when a test begins.
 * Console and player output share one buffer; player lines carry a "[Name kind]" tag, console
 * lines none.
 */
package vb.$demonannouncements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs the plugin in the stand-in server, as its console and players use it.
public class PluginMainTest {
  
  @TempDir
  File folder;
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();
  private Server server;

  @BeforeEach
  public void start() throws Exception {
    server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
  }

  // Types the console lines and returns what reached the console and the players.
  private String console(String... lines) {
    // Clearing first means the result holds only this batch's output, not earlier joins or the
    // enable step.
    output.reset();
    for (String line : lines) {
      server.console(line);
    }
    return output.toString(StandardCharsets.UTF_8);
  }

  @Test
  public void enableWritesTheBundledConfigAndCreateResourceFileKeepsAnEditedOne() throws Exception {
    Path config = folder.toPath().resolve("plugins/DemonAnnouncements/config.yml");
    String bundled = new String(PluginMain.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
    // The file already exists because the Server constructor enabled the plugin.
    assertEquals(bundled, Files.readString(config));
    Files.delete(config);
    PluginMain.createResourceFile("config.yml");
    assertEquals(bundled, Files.readString(config));
    Files.writeString(config, "prefix: edited\n");
    PluginMain.createResourceFile("config.yml");
    assertEquals("prefix: edited\n", Files.readString(config));
  }

  @Test
  public void helpListsTheCommandAndAnyOtherWordShowsTheUsage() {
    assertTrue(console("da help").contains("\n§7/demonannoncements - To show this message.\n"));
    // Any label that plugin.yml maps to the command works, and an unknown subcommand like foo
    // answers with the usage line.
    assertTrue(console("join Alex", "as Alex /demonannouncement foo").contains("[Alex chat] §7/demonannoncements help - To show this message.\n"));
  }

  @Test
  public void reloadFromTheConsoleReadsTheEditedConfig() throws Exception {
    // Announcing first makes the plugin read the config, so the later output proves that reload
    // re-reads the edited file rather than loading it for the first time.
    console("announce hi");
    Files.writeString(folder.toPath().resolve("plugins/DemonAnnouncements/config.yml"), "brackets-color: '&8'\nprefix: '&aEdited'\ndefault-color: '&f'\n");
    // The edited brackets-color &8, prefix &aEdited and default-color &f give §8[§aEdited§8] §f
    // before hi; the reload notice reaches the console through the plugin logger, hence the
    // [DemonAnnouncements] tag.
    assertEquals("[DemonAnnouncements] §aSuccessfully reloaded §4§lDemon §c§lAnnouncements§a's config!\n§8[§aEdited§8] §fhi\n", console("demonannouncements reload", "announce hi"));
  }

  @Test
  public void reloadFromAPlayerSendsTheActionBarToThatPlayerOnly() {
    console("join Alex", "join Steve");
    // Only the sender sees the notice, as an action bar: Steve and the console get nothing.
    assertEquals("[Alex action bar] §aSuccessfully reloaded §4§lDemon §c§lAnnouncements§a's config!\n", console("as Alex /da reload"));
  }

  @Test
  public void announceReachesEveryPlayerAndTheConsoleWithThePrefix() {
    console("join Alex", "join Steve");
    String line = "§8[§cNews§8] §fhello §ebig\n";
    // Players print in join order, Alex then Steve, and the untagged console copy comes last; &e
    // in the message becomes §e.
    assertEquals("[Alex chat] " + line + "[Steve chat] " + line + line, console("as Alex /announce hello &ebig"));
  }

  @Test
  public void emptyAnnounceGivesThePlayerATitleAndTheConsoleALog() {
    console("join Alex", "join Steve");
    assertEquals("[Alex title] §cIncorrect usage of the command!\n[Alex subtitle] §cYou need to have message/statement after the command.\n", console("as Alex /announce"));
    assertEquals("[DemonAnnouncements] §cIncorrect usage of the command!\n[DemonAnnouncements] §cYou need to have message/statement after the command.\n", console("announce"));
  }

  @Test
  public void tabCompletesTheSubcommands() {
    console("join Alex");
    assertEquals("[Alex completions] [help, reload]\n", console("tab Alex /da "));
    assertEquals("[Alex completions] [reload]\n", console("tab Alex /demonannouncement rel"));
    // The buffer keeps its trailing space, so /da offers every subcommand, rel narrows the list to
    // reload, and x matches none.
    assertEquals("[Alex completions] []\n", console("tab Alex /da x"));
  }

  @Test
  public void joiningOperatorIsToldOfANewerVersion() throws Exception {
    // Port 0 lets the system pick a free port; each request gets the three-byte body 2.0.
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, 3);
      exchange.getResponseBody().write("2.0".getBytes(StandardCharsets.UTF_8));
      exchange.close();
    });
    http.start();
    System.setProperty("demonannouncements.update-url", "http://127.0.0.1:" + http.getAddress().getPort() + "/update?resource=");
    try {
      assertEquals("[Op chat] §cThere is a new version of §nDemon Announcements§c!\n[Op chat] §4Link for the new version: §n2.0\n", console("join Op op"));
      assertEquals("", console("join Guest"));
    }
    finally {
      http.stop(0);
    }
    // With the HTTP server stopped, a failed check prints nothing, even to an operator.
    assertEquals("", console("join Op2 op"));
  }
}
