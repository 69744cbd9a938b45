// Stand-in for the installer host's service that reads and writes Windows' stored environment
// variables (level 1 = system, 2 = user). Windows is not here: the variables are kept in a plain
// file of this stand-in's own, one "LEVEL NAME=VALUE" a line, so a later run sees the change.
// Names match ignoring case, as on Windows.
package com.installshield.wizard.service.system;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SystemUtilService
{
  private final File store;

  public SystemUtilService(File store)
  {
    this.store = store;
  }

  /** The stored value, or null when the variable is not set at that level. */
  public String getRawEnvironmentVariable(String name, int level) throws IOException
  {
    for (String line : read())
    {
      if (matches(line, name, level))
      {
        return line.substring(line.indexOf('=') + 1);
      }
    }
    return null;
  }

  public void setEnvironmentVariable(String name, String value, int level) throws IOException
  {
    List<String> lines = remove(name, level);
    lines.add(level + " " + name + "=" + value);
    Files.write(store.toPath(), lines, StandardCharsets.UTF_8);
  }

  public void deleteEnvironmentVariable(String name, int level) throws IOException
  {
    Files.write(store.toPath(), remove(name, level), StandardCharsets.UTF_8);
  }

  private List<String> remove(String name, int level) throws IOException
  {
    List<String> lines = read();
    lines.removeIf(line -> matches(line, name, level));
    return lines;
  }

  private static boolean matches(String line, String name, int level)
  {
    return line.regionMatches(true, 0, level + " " + name + "=", 0, (level + " " + name + "=").length());
  }

  private List<String> read() throws IOException
  {
    return store.isFile() ? new ArrayList<String>(Files.readAllLines(store.toPath(), StandardCharsets.UTF_8))
      : new ArrayList<String>();
  }
}
