// Stand-in for the Bukkit API's TabCompleteEvent: a sender's buffer and the completions to offer.
package org.bukkit.event.server;

import java.util.List;

public class TabCompleteEvent {
  
  private final String buffer;
  private List<String> completions;

  public TabCompleteEvent(String buffer, List<String> completions) {
    this.buffer = buffer;
    this.completions = completions;
  }

  public String getBuffer() {
    return buffer;
  }

  public List<String> getCompletions() {
    return completions;
  }

  public void setCompletions(List<String> completions) {
    this.completions = completions;
  }
}
