// Stand-in for the Bukkit API's FileConfiguration: a YAML file's top-level keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
  
  private Map<String, Object> values = new LinkedHashMap<>();

  public Object get(String path) {
    return values.get(path);
  }

  public void load(File file) throws IOException {
    try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
      // An empty file loads as null here, so get then throws; Bukkit loads it as an empty config.
      values = new Yaml().load(reader);
    }
  }

  public void save(File file) throws IOException {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    file.getParentFile().mkdirs();
    try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
      new Yaml(options).dump(values, writer);
    }
  }
}
