package com.sybase.ia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SybaseFileUtil
{
  /** Characters a destination path may not hold on Windows. */
  public static final char[] WIN_NOT_ALLOW_CHAR = { '*', '?', '"', '<', '>', '|' };

  /** Characters a destination path may not hold on Unix, where the path goes into shell files. */
  public static final char[] UNIX_NOT_ALLOW_CHAR =
    { '*', '?', '"', '\'', '`', '$', '<', '>', '|', '&', ';', '\\' };

  /** The lines of a text file, read in the platform's encoding. */
  public static String[] readAsciiFile(String fileName) throws IOException
  {
    List<String> lines = Files.readAllLines(Paths.get(fileName), Charset.defaultCharset());
    return lines.toArray(new String[0]);
  }

  public static boolean isFile(String fileName)
  {
    return new File(fileName).isFile();
  }

  /** Whether the path is a symbolic link, also one whose target is gone. */
  public static boolean isLinkFile(String fileName)
  {
    return Files.isSymbolicLink(Paths.get(fileName));
  }

  /** Whether the path holds a character not allowed on this platform (by os.name). */
  public static boolean isPathContainNotAllowChar(String path)
  {
    char[] notAllowed = System.getProperty("os.name").toLowerCase().startsWith("win")
      ? WIN_NOT_ALLOW_CHAR : UNIX_NOT_ALLOW_CHAR;
    for (char c : notAllowed)
    {
      if (path.indexOf(c) >= 0)
      {
        return true;
      }
    }
    return false;
  }

  /** The path in double quotes, so a path with spaces stays one argument; "" stays "". */
  public static String quotePath(String path)
  {
    if (path == null || path.length() == 0
      || (path.length() > 1 && path.startsWith("\"") && path.endsWith("\"")))
    {
      return path;
    }
    return "\"" + path + "\"";
  }

  /**
   * Sets an octal permission such as "755" on the file. Returns false when the permission is not
   * three octal digits or the file system keeps no Unix permissions.
   */
  public static boolean setFilePermission(String fileName, String permission)
  {
    if (permission == null || !permission.matches("[0-7]{3}"))
    {
      return false;
    }
    PosixFilePermission[] all = PosixFilePermission.values(); // OWNER_READ ... OTHERS_EXECUTE
    Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
    for (int i = 0; i < 9; i++)
    {
      int digit = permission.charAt(i / 3) - '0';
      if ((digit & (4 >> (i % 3))) != 0)
      {
        perms.add(all[i]);
      }
    }
    try
    {
      Files.setPosixFilePermissions(Paths.get(fileName), perms);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
