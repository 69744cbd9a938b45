package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.I18NAccess;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Validates $USER_INSTALL_DIR$ for GUI, console or silent mode. Only the console-proxy constructor
 * sets cu, which the console branches use.
 */
public class SybaseDestinationCheck
{
  IALog iaLog = null;

  VariableAccess va = null;

  I18NAccess i18n = null;

  ConsoleUtils cu = null;

  String msgDirNotExist = "";
  String sybase = "";
  File file = null;
  boolean allowLFN = false;

  public SybaseDestinationCheck(InstallerProxy ip)
  {
    va = ip;
    i18n = ip;
    CustomError ce = (CustomError) ip.getService(CustomError.class);
    iaLog = new IALog(ce);
  }

  public SybaseDestinationCheck(CustomCodeConsoleProxy cc)
  {
    va = cc;
    i18n = cc;
    CustomError ce = (CustomError) cc.getService(CustomError.class);
    iaLog = new IALog(ce);
    cu = (ConsoleUtils) cc.getService(ConsoleUtils.class);
  }

  public SybaseDestinationCheck(CustomCodePanelProxy cc)
  {
    va = cc;
    i18n = cc;
    CustomError ce = (CustomError) cc.getService(CustomError.class);
    iaLog = new IALog(ce);
  }

  // Check $USER_INSTALL_DIR$
  public boolean checkDestinationDirectory()
  {
    // The drive-letter change is written back before any check, so the variable changes even if
    // validation fails.
    sybase = va.substitute("$USER_INSTALL_DIR$");
    // Make any drive letter to be upper case
    sybase = driveLetterToUpperCase(sybase);
    // Set $USER_INSTALL_DIR$ to sybase which has upper case drive letter
    va.setVariable("$USER_INSTALL_DIR$", sybase);
    // If allow long filename
    allowLFN = Boolean.parseBoolean(va.substitute("$ALLOW_LFN$"));

    // This message tells user why $USER_INSTALL_DIR$ is wrong
    String msg = "";
    // This message advises user to create directory
    msgDirNotExist = "";

    // Checks run in order and only the first failure is reported. A blank path uses the
    // installer's own default text.
    if (sybase.trim().length() == 0)
    {
      // Use default additional text String value from resource bundle
      msg = i18n.getValue("InstallDirAction.additionalText");
    }
    // We do not allow spaces in target directory if LFN is not allowed
    else if (!allowLFN && sybase.indexOf(' ') >= 0)
    {
      msg = CommonResourceGetter.getString(
        "destination_contains_spaces", sybase);
    }
    // We do not allow double bytes in target directory if LFN is
    // not allowed
    else if (!allowLFN && containLocalizedChar(sybase))
    {
      msg = CommonResourceGetter.getString(
        "destination_contains_double_byte", sybase);
    }
    // Path contains not allowed char
    else if (SybaseFileUtil.isPathContainNotAllowChar(sybase))
    {
      if (System.getProperty("os.name").toLowerCase().startsWith(
        "win"))
      {
        // On Windows
        msg = CommonResourceGetter.getString(
          "path_contains_not_allowable_char", sybase,
          new String(SybaseFileUtil.WIN_NOT_ALLOW_CHAR));
      }
      else
      {
        // On Unix
        msg = CommonResourceGetter.getString(
          "path_contains_not_allowable_char", sybase,
          new String(SybaseFileUtil.UNIX_NOT_ALLOW_CHAR));
      }
    }
    // Make sure $USER_INSTALL_DIR$ does not refer to an existing file,
    // and its parent directory is writable if it must be created
    else if (!isDirectoryWritable(sybase))
    {
      // Besides the result, isDirectoryWritable sets msgDirNotExist when the directory is missing,
      // which checkDestinationExist then shows.
      msg = i18n.getValue("InstallDirActionPanel.alertDialog.narrative");
    }

    if (msg.length() > 0)
    {
      String mode = va.substitute("$INSTALLER_UI$");

      // Print warning method for GUI, CONSOLE or SILENT mode
      if (mode.equalsIgnoreCase("silent"))
      {
        // Print to std_err stream
        IASys.err.println(msg);
        iaLog.log(96, msg);
      }
      else if (mode.equalsIgnoreCase("console"))
      {
        try
        {
          cu.wprintln(msg + System.getProperty("line.separator"));
          cu.enterToContinue();
        }
        catch (PreviousRequestException e)
        {
        }
      }
      else
      {
        i18n.getValue("InstallDirAction.stepTitle");

        javax.swing.JOptionPane.showMessageDialog(null, msg, "Destination",
          javax.swing.JOptionPane.ERROR_MESSAGE);
      }

      // Any validation message means rejection after the user has seen it.
      return false;
    }

    return checkDestinationExist();
  }

  // if msgDirNotExist > 0, means directory will be created later, present user
  // a message and ask him accept or not
  public boolean checkDestinationExist()
  {

    if (msgDirNotExist.length()>0)
    {
      String mode = va.substitute("$INSTALLER_UI$");

      try
      {
        // Print warning method for GUI, CONSOLE or SILENT mode
        if (mode.equalsIgnoreCase("silent"))
        {
          // Silent mode accepts creating the directory without asking.
          return true;
        }
        else if (mode.equalsIgnoreCase("console"))
        {
          if (! cu.promptAndYesNoChoice(msgDirNotExist + System.getProperty("line.separator")))
          {
            cu.enterToContinue();
            return false;
          }
          else
          {
            return true;
          }
        }
        else
        {
          i18n.getValue("InstallDirAction.stepTitle");
          // If user clicks "No" button of the message dialog
          if (javax.swing.JOptionPane.showConfirmDialog(null,
             msgDirNotExist, "Destination", javax.swing.JOptionPane.YES_NO_OPTION)
              == javax.swing.JOptionPane.NO_OPTION)
          {
            return false;
          }
          else
          {
            return true;
          }
        }
      }
      catch (PreviousRequestException e)
      {
         // Going back from the console prompt counts as refusing.
         return false;
      }
    }

    return true;
  }

  private static boolean containLocalizedChar(String s)
  {
    char c;

    for (int i = 0; i < s.length(); i++)
    {
      c = s.charAt(i);

      // Any character outside printable ASCII 32–126 counts, e.g. tabs and accented letters, not
      // only double-byte ones.
      if (c < 32 || c > 126)
      {
        return true;
      }
    }

    return false;
  }

  private boolean isDirectoryWritable(String sybase)
  {
    try
    {
      // Get File object for SYBASE directory
      file = new File(sybase);

      // If target directory points to an existing file, return false
      if (file.isFile())
      {
        return false;
      }

      // If target directory exists?
      if (file.isDirectory())
      {
        // Is it writable?
        if (!file.canWrite())
          return false;
      }
      else
      {
        // Check to see if we are able to create target directory later
        // and its parent directories (if needed)
        msgDirNotExist =
          CommonResourceGetter.getString("directory_not_exist", sybase);
        // Collects the path and each missing ancestor, deepest first. For example, with only C:\a
        // existing, C:\a\b\c gives [c, b], so deletion below removes children before parents.
        ArrayList<File> newDir = new ArrayList<File>();
        File current = file;

        while (current != null)
        {
          if (current.isDirectory())
            break;
          newDir.add(current);
          current = current.getParentFile();
        }

        // Try to create directory, returns true if successful, false otherwise
        boolean created = false;

        try
        {
          // A trial creation tests whether the directories can be made later.
          created = file.mkdirs();
        }
        catch (Exception e)
        {
          created = false;
        }

        // Now delete created directory and its parent directories, if needed
        for (int i = 0; i < newDir.size(); i++)
        {
          try
          {
            // Only directories missing before the trial are in newDir, so existing ones are never
            // deleted. A failed delete leaves an empty directory behind.
            newDir.get(i).delete();
          }
          catch (Exception e)
          {
            // If failed, we just have an empty directory
          }
        }

        // We will use boolean to indicate if we can later create directory
        return created;
      }
    }
    catch (Exception e)
    {
      return false;
    }

    return true;
  }

  // If driver letter on Windows is in lower case, this method converts it to
  // upper case
  private String driveLetterToUpperCase(String path)
  {
    // If path is empty or its length is less than 2
    if (path == null ||
      path.length() < 2)
    {
      // Null and one-character paths are returned unchanged.
      return path;
    }

    // Is it on a Windows box
    if (!System.getProperty("os.name").toLowerCase().startsWith("win"))
    {
      return path;
    }
    else
    {
      // Both "C:" or "C:\" are acceptable for Window box as legal drive
      // letters
      if (path.charAt(1) != ':')
      {
        // Only paths with ':' as their second character change: "c:\x" becomes "C:\x", while UNC
        // or relative paths stay as they are.
        return path;
      }

      StringBuffer sb = new StringBuffer(path);

      // Replace char 0 to its upper case
      sb.setCharAt(0,
        path.toUpperCase().charAt(0));

      return sb.toString();
    }
  }

  public void uninstall(UninstallerProxy proxy)
    throws InstallException
    {
    }

  public String getUninstallStatusMessage()
  {
    return "";
  }

  public String getInstallStatusMessage()
  {
    return "";
  }
}
