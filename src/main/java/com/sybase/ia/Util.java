package com.sybase.ia;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;

public class Util
{
  /** This machine's host name, or "" when it cannot be found. */
  public static String getThisHostName()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (Exception e)
    {
      return "";
    }
  }

  /**
   * A backup name for the file that names nothing yet (not even a dangling link): "name.bak",
   * else "name.bak1", "name.bak2", ...
   */
  public static String getBackupFileName(String fileName)
  {
    String backup = fileName + ".bak";
    for (int i = 1; Files.exists(Paths.get(backup), LinkOption.NOFOLLOW_LINKS); i++)
    {
      backup = fileName + ".bak" + i;
    }
    return backup;
  }

  /**
   * Compares two versions part by part, the parts split at anything not a letter or digit and
   * between letters and digits (SP10 is SP and 10): numbers by value (12.5.10 is newer than
   * 12.5.9), other parts by text ignoring case; a missing part counts as 0. Returns 1 when v1 is
   * newer, -1 when it is older, 0 when they are equal.
   */
  public static int compareVersion(String v1, String v2)
  {
    String parts = "[^0-9A-Za-z]+|(?<=[0-9])(?=[A-Za-z])|(?<=[A-Za-z])(?=[0-9])";
    String[] p1 = (v1 == null ? "" : v1.trim()).split(parts);
    String[] p2 = (v2 == null ? "" : v2.trim()).split(parts);

    for (int i = 0; i < Math.max(p1.length, p2.length); i++)
    {
      String a = i < p1.length && p1[i].length() > 0 ? p1[i] : "0";
      String b = i < p2.length && p2[i].length() > 0 ? p2[i] : "0";
      int c;
      if (a.matches("[0-9]+") && b.matches("[0-9]+"))
      {
        c = new BigInteger(a).compareTo(new BigInteger(b));
      }
      else
      {
        c = a.compareToIgnoreCase(b);
      }
      if (c != 0)
      {
        return c > 0 ? 1 : -1;
      }
    }
    return 0;
  }
}
