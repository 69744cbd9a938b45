package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;

/**
 * Reads the value of a "key<token>value" line from a text file and stores it, trimmed, in the IA
 * variable named by $ASCII_FILE_WRITE_VALUE_TO_VARIABLE$. $ASCII_FILE_ACTIVE_IN$ limits it to
 * install or uninstall; any other value runs it at both.
 */
public class GetKeyValueFromASCIIFileAction
  extends CustomCodeAction
{
  private static String INSTALL_TIME = "install";
  private static String UNINSTALL_TIME = "uninstall";
  private static String READ_ORDER_BEGIN = "begin";
  private static String READ_ORDER_END = "end";

  // The file name (with path) to be searched
  private String fileName = "";
  // The key name to be searched for in the file
  private String keyName = "";
  // The value associated with the key name in the file
  private String keyValue = "";
  // IA variable to write the value to
  private String writeIAVar = "";
  // String of comment characters
  private String commentChars = "";
  // Install or Uninstall time
  private String runTime = "";
  // Flag to indicate to ignore case of file read/compare
  private boolean ignoreCase = false;
  // Delimiter between key and value
  private String token = "=";
  // Order to read file in (begin to end, or end to begin)
  private String readOrder = READ_ORDER_BEGIN;

  private IALog iaLog= null;

  public void install(InstallerProxy cp)
    throws InstallException
    {
      CustomError iaue =
        (CustomError) cp.getService(CustomError.class);
      iaLog = new IALog(iaue);

      initProperties(cp);

      try
      {
        // Save the IA variables to the log file so they can be used at
        // uninstall time
        DataOutput DO = cp.getLogOutput();

        // These eight entries must stay in the same order as the reads in uninstall(), which
        // strips the leading "#" with substring(1).
        DO.writeUTF("#" + runTime);
        DO.writeUTF("#" + fileName);
        DO.writeUTF("#" + keyName);
        DO.writeUTF("#" + token);
        DO.writeUTF("#" + readOrder);
        DO.writeUTF("#" + String.valueOf(ignoreCase));
        DO.writeUTF("#" + commentChars);
        DO.writeUTF("#" + writeIAVar);
      }
      catch (Exception e)
      {
      }

      // A failed log write is ignored; uninstall() then rereads the settings from variables.
      if (runTime.equalsIgnoreCase(UNINSTALL_TIME))
      {
        // This action only runs at uninstall, data passed for uninstall
        iaLog.log(-2,
          "GetKeyValueFromASCIIFileAction : It required to run at uninstall time, skip it at install time.");
      }
      else
      {
        getValueFromFile(cp);
      }
    }

  public void uninstall(UninstallerProxy gp)
    throws InstallException
    {
      iaLog= new IALog();

      try
      {
        // Read the IA variables that were saved into the log file from
        // install time
        DataInput DI = gp.getLogInput();

        // Read order must match the writes in install(). If any read fails, e.g. for a pre- or
        // post-uninstall action with no logged data, every field is reloaded in the catch.
        runTime = (DI.readUTF()).substring(1);
        fileName = (DI.readUTF()).substring(1);
        keyName = (DI.readUTF()).substring(1);
        token = (DI.readUTF()).substring(1);
        readOrder = (DI.readUTF()).substring(1);
        ignoreCase = Boolean.parseBoolean((DI.readUTF()).substring(1));
        commentChars = (DI.readUTF()).substring(1);
        writeIAVar = (DI.readUTF()).substring(1);
      }
      catch (Exception e)
      {
        // Install variables were not logged, use them from this IA
        iaLog.log(-2,
          "GetKeyValueFromASCIIFileAction : This should be pre-uninstall or post-uninstall action, no data passed from install.");
        initProperties(gp);
      }

      if (runTime.equalsIgnoreCase(INSTALL_TIME))
      {
        // This action only runs at install
        iaLog.log(-2,
          "GetKeyValueFromASCIIFileAction : It required to run at install time, skip it at uninstall time.");
      }
      else
      {
        getValueFromFile(gp);
      }
    }

  public String getInstallStatusMessage()
  {
    return CommonResourceGetter.getString("get_key_value_from_ascii_file_install_status");
  }

  public String getUninstallStatusMessage()
  {
    return CommonResourceGetter.getString("get_keyvalue_from_ascii_file_uninstall_status");
  }

  private void initProperties(IAProxy iap)
  {
    // Get the file full name
    fileName = iap.substitute("$ASCII_FILE_FILE_PATHNAME$");
    // Get the key name
    keyName = iap.substitute("$ASCII_FILE_KEY_NAME$");
    // Get the string to indicate key and value
    token = iap.substitute("$ASCII_FILE_TOKEN$");
    // Set the default token
    if (token == null || token.length() == 0)
    {
      // An unset or empty token falls back to "=".
      token = "=";
    }

    readOrder = iap.substitute("$ASCII_FILE_READ_ORDER$");
    // Anything other than "end" (any case) means searching from the first line.
    if (readOrder == null || !readOrder.equalsIgnoreCase(READ_ORDER_END))
    {
      // Set to default
      readOrder = READ_ORDER_BEGIN;
    }

    // Check flag to ignore case in compare
    String compare = iap.substitute("$ASCII_FILE_IGNORE_CASE$");

    if (null != compare &&
      compare.equalsIgnoreCase("true"))
    {
      ignoreCase = true;
    }
    else
    {
      ignoreCase = false;
    }

    // Check flag to see when to run the action
    runTime = iap.substitute("$ASCII_FILE_ACTIVE_IN$");

    // Unrecognised values become "", which lets the action run at both install and uninstall.
    if (runTime == null ||
      (!runTime.equalsIgnoreCase(UNINSTALL_TIME) &&
      !runTime.equalsIgnoreCase(INSTALL_TIME)))
    {
      runTime = "";
    }

    // Get comment characters
    commentChars = iap.substitute("$ASCII_FILE_COMMENT_CHARS$");

    // Get the IA variable name from IA
    writeIAVar = (String) iap.getVariable("$ASCII_FILE_WRITE_VALUE_TO_VARIABLE$");

    // getVariable is used instead of substitute so the raw variable name is kept, not its value.
    if (null != writeIAVar &&
      writeIAVar.length() > 0)
    {
      // The 8 is the length of "$DOLLAR$", so "$DOLLAR$MYVAR$DOLLAR$" becomes "MYVAR".
      if (writeIAVar.startsWith("$DOLLAR$") &&
        writeIAVar.endsWith("$DOLLAR$"))
      {
        // Remove start and end "$DOLLAR$"
        writeIAVar = writeIAVar.substring(8, writeIAVar.length()
          - 8);
      }

      // Wraps only when neither end has "$": "MYVAR" becomes "$MYVAR$". A name with "$" on only
      // one end is kept unchanged.
      if (!writeIAVar.startsWith("$") &&
        !writeIAVar.endsWith("$"))
      {
        // To substitute the IA variable later
        writeIAVar = '$' + writeIAVar + '$';
      }
    }

    keyValue = "";
  }

  private void getValueFromFile(IAProxy iap)
  {
    // Reset first, so a missing file or key still sets the target variable to "".
    keyValue = "";
    // Without a key or target variable nothing is set and the target variable keeps its old value.
    if (null == keyName || keyName.length() == 0)
    {
      iaLog.log(-2,
        "GetKeyValueFromASCIIFileAction : $ASCII_FILE_KEY_NAME$ is required but not set.");
      return;
    }

    if (null == writeIAVar || writeIAVar.length() == 0)
    {
      iaLog.log(-2,
        "GetKeyValueFromASCIIFileAction : $ASCII_FILE_WRITE_VALUE_TO_VARIABLE$ is required but not set.");
      return;
    }

    try
    {
      File asciiFile = new File(fileName);
      // Check if this is a file and does exist
      if (asciiFile.isFile())
      {
        iaLog.log(-2,
          "GetKeyValueFromASCIIFileAction : search value of " + keyName
          + " from file " + fileName + " ...");

        String[] content = SybaseFileUtil.readAsciiFile(fileName);
        boolean filterComments = false;

        if (commentChars != null &&
          commentChars.length() > 0)
        {
          filterComments = true;
        }

        if (null != content && content.length > 0)
        {
          // If we are not case sensitive, modify key name to lower case
          if (ignoreCase)
          {
            // This changes the keyName field itself, so it stays lower-cased for later calls on
            // this instance.
            keyName = keyName.toLowerCase();
          }

          // Set increment based on read order, forward or reverse
          int start = 0;
          // Forward runs i from 0 up; reverse runs from length-1 down. The loop bound ends either
          // way. The first match stops the search, so "end" picks the last line of a duplicated
          // key.
          int increment = 1;

          if (readOrder.equalsIgnoreCase(READ_ORDER_END))
          {
            start = content.length - 1;
            increment = -1;
          }

          for (int i = start; i >= 0 && i < content.length; i += increment)
          {
            boolean comment = false;

            if (filterComments)
            {
              for (int j = 0; j < commentChars.length(); j++)
              {
                String c = String.valueOf(commentChars.charAt(j));

                // A line is a comment if its trimmed text starts with any single character of
                // commentChars. For example, "#;" skips both "#..." and ";..." lines.
                if (content[i].trim().startsWith(c))
                {
                  // Found a comment
                  comment = true;
                  break;
                }
              }

              if (comment)
              {
                // Skip this line, get the next
                continue;
              }
            }

            // Find the location of the token in the row
            int index = content[i].indexOf(token);

            // Requires text before the token, so lines that start with the token or lack it are
            // skipped. Only the first occurrence splits the line, so the value may itself contain
            // the token.
            if (index > 0)
            {
              String key = content[i].substring(0, index).trim();

              // If we are not case sensitive, modify key to lower case
              if (ignoreCase)
              {
                key = key.toLowerCase();
              }

              if (key.equals(keyName))
              {
                // Find the end of the token
                int keyLoc = index + token.length();
                // Check if the rest of the row holds the value
                if (keyLoc <= content[i].length())
                {
                  // Get the value from the key
                  keyValue = content[i].substring(keyLoc).trim();
                  iaLog.log(-2,
                    "GetKeyValueFromASCIIFileAction : found value:" + keyValue);
                  break;
                }
              }
            }
          }
        }
      }
      else
      {
        iaLog.log(-2,
          "GetKeyValueFromASCIIFileAction : " + fileName + " is not a file or does not exit.");
      }

      // If the value refers to the target variable, resolve it
      if (keyValue.contains(writeIAVar))
      {
        // Substitute the key value
        keyValue = iap.substitute(keyValue);
      }

      // Set the IA variable to the found value
      iap.setVariable(writeIAVar, keyValue);
      iaLog.log(-2,
        "GetKeyValueFromASCIIFileAction : set " + writeIAVar + " to "
        + keyValue);
    }
    catch (Exception e)
    {
      // Errors are only logged; this action never fails the install or uninstall.
      iaLog.log(-2, "GetKeyValueFromASCIIFileAction : " + e.toString());
    }
  }
}
