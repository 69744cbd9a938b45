/*
 * Tests an OSInfo code against the lower-cased os.name property. The Windows codes check the
 * windows prefix and a 95, 98 or " me" substring, UNIX accepts any non-Windows name, and the
 * vendor codes match their os.name prefixes.
 */
package com.sybase.ia;

import java.util.Locale;

public class OSUtil implements OSInfo
{
  /**
   * Whether this machine, as os.name tells, is of the OS code given (see OSInfo). An unknown
   * code gives false.
   */
  public static boolean isOperatingSystemOk(int os)
  {
    // Locale.ENGLISH keeps lower-casing independent of the default locale, for example the Turkish
    // dotless i.
    String name = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
    boolean windows = name.startsWith("windows");
    boolean win9x = windows && (name.contains("95") || name.contains("98") || name.contains(" me"));

    switch (os)
    {
      case WINDOWS:
        return windows;
      case WINNT:
        return windows && !win9x;
      case WIN95:
        return win9x;
      // True for every non-Windows name, Linux included.
      case UNIX:
        return !windows;
      case SOLARIS:
        return name.startsWith("sunos") || name.startsWith("solaris");
      case HPUX:
        return name.startsWith("hp-ux");
      case AIX:
        return name.startsWith("aix");
      case DIGITAL_UNIX:
        return name.startsWith("digital unix") || name.startsWith("osf1");
      case ANY:
        return true;
      case WIN2K:
        return name.startsWith("windows 2000");
      case LINUX:
        return name.startsWith("linux");
      case IRIX:
        return name.startsWith("irix");
      default:
        return false;
    }
  }
}
