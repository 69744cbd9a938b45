// Stand-in for the installer host's product registry service. It reads the registry file in a
// plain format of its own: one product a line, "uniqueID|version|name|location"; blank lines and
// lines starting with "#" are skipped.
package com.zerog.ia.api.pub.registry;

import com.sybase.ia.Util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ProductRegistryService
{
  private final File registryFile;

  public ProductRegistryService(File registryFile)
  {
    this.registryFile = registryFile;
  }

  /** The registered product of that unique id with the highest version, or null. */
  public Product getNewestProduct(SoftwareObjectSearchCriteria criteria) throws IOException
  {
    Product newest = null;
    for (String line : Files.readAllLines(registryFile.toPath(), StandardCharsets.UTF_8))
    {
      if (line.trim().length() == 0 || line.startsWith("#"))
      {
        continue;
      }
      String[] f = line.split("\\|", 4);
      if (f.length == 4 && f[0].trim().equals(criteria.getUniqueID())
        && (newest == null || Util.compareVersion(f[1].trim(), newest.getVersion()) > 0))
      {
        newest = new Product(f[1].trim(), f[2].trim(), f[3].trim());
      }
    }
    return newest;
  }
}
