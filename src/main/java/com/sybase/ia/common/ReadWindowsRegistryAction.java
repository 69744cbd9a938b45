package com.sybase.ia.common;

import com.sybase.ia.ExecProcess;
import com.sybase.ia.IALog;
import com.sybase.ia.SybaseFileUtil;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;

/**
 * Custom action that runs "reg query" for one key or value and stores the value and a
 * "true"/"false" status in variables the caller names. Parameters given at install time are
 * written to the uninstaller log and read back, so uninstall repeats the same lookup.
 */
public class ReadWindowsRegistryAction extends CustomCodeAction {

    // Prefix written in front of each value saved in the uninstaller log.
    final String PAD = "#";

    // Following string array maps abreviations to the actual root keys names.
    final String[][] rootKeys = { { "HKCR", "HKEY_CLASSES_ROOT" },
            { "HKCU", "HKEY_CURRENT_USER" },
            { "HKLM", "HKEY_LOCAL_MACHINE" }, { "HKU", "HKEY_USERS" },
            { "HKCC", "HKEY_CURRENT_CONFIG" } };

    // Runtime parameters
    String NEWLINE = System.getProperty("line.separator");
    boolean isWindows = System.getProperty("os.name").toLowerCase()
            .startsWith("win");

    // These variables must be saved in the log file.
    // Log file values must be written with 'writeUTF' and read with 'readUTF'.
    String key = ""; // Key to look up
    String name = ""; // Registry key name whose value is to be read.
    String view = ""; // Registry view (Win64 only)
    String successVariable = ""; // Variable to store the read status
    String valueVariable = ""; // Veriable to store the read value

    String fullKey = ""; // Full key name to look up

    IALog iaLog = null;
    VariableAccess va = null;

    /**
     * readVariables() writes the uninstaller log before the lookup, so the parameters are saved
     * even if reg.exe fails.
     */
    public void install(InstallerProxy ip) throws InstallException {
        iaLog = new IALog((CustomError) ip.getService(CustomError.class));
        va = ip;
        readVariables(ip);
        readRegistry();
    }

    /**
     * Parameters come from the uninstaller log when it can be read, not from the current variable
     * values.
     */
    public void uninstall(UninstallerProxy up) throws InstallException {
        iaLog = new IALog();
        va = up;
        restoreVariables(up);
        readRegistry();
    }

    // ---------------------------------------------------------------------------
    // There are no status messages associated with this action.
    // ---------------------------------------------------------------------------
    public String getInstallStatusMessage() {
        return "";
    }

    public String getUninstallStatusMessage() {
        return "";
    }

    // Lookup to see if the specified key/value exists.
    // Use the 'reg.exe' utility under \WINDOWS .
    private void readRegistry() {

        // The key and the value name are quoted since they may contain spaces.

        // Initially set "READ_WIN_REG_READ_VALUE_VARIABLE" to ""
        // and "READ_WIN_REG_READ_STATUS_VARIABLE" to "false".
        // and successively set "READ_WIN_REG_READ_STATUS_VARIABLE"
        // to "true" if successful.
        va.setVariable(valueVariable, "");
        // Preset so that a missing key, a non-zero exit status or unparsed output leaves "" and
        // "false".
        va.setVariable(successVariable, "false");

        String regExecutable = getRegExecutable();
        String cmd = regExecutable + " query " + SybaseFileUtil.quotePath(key);
        if (name != null && name.length() > 0) {
            // "(Default)" selects the unnamed value through /ve. An empty name queries the key
            // alone, which counts as success once its header line appears.
            if (name.equalsIgnoreCase("(Default)")) {
                cmd = cmd + " /ve";
            } else {
                cmd = cmd + " /v " + SybaseFileUtil.quotePath(name);
            }
        }

        iaLog.log(-2, "ReadWindowsRegistryAction.readRegistry():"
                     + " command = " + cmd);

        // Run reg.exe
        ExecProcess execProcess = new ExecProcess(iaLog, null);
        // Enable debug output if $lax.stderr.redirect$ or $lax.nl.env.LAX_DEBUG$ is set
        String stderrFile = va.substitute("$lax.stderr.redirect$");
        String laxDebug = va.substitute("$lax.nl.env.LAX_DEBUG$");
        if ((stderrFile != null && stderrFile.length() > 0)
                || (laxDebug != null && laxDebug.equalsIgnoreCase("true"))) {
            execProcess.setDebug(true);
        }

        execProcess.setCommand(cmd, null, null);
        int exitStatus = execProcess.execAndWait();
        if (exitStatus == 0) {
            iaLog.log(-2, "ReadWindowsRegistryAction.readRegistry():"
                        + " exitStatus = " + exitStatus);
        } else {
            // On failure the raw output is logged for diagnosis, and the variables keep the preset
            // "" and "false".
            iaLog.log(-2, "ReadWindowsRegistryAction.readRegistry():"
                        + " exitStatus = " + exitStatus);
            iaLog.log(-2, "ReadWindowsRegistryAction.readRegistry():"
                        + " output = " + execProcess.getOutput());
        }

        // Parse the reg.exe execution output.
        if (exitStatus == 0) {
            String out = execProcess.getOutput();

            if (out != null && out.length() > 0) {
                boolean foundKey = false;
                String[] lines = out.split(NEWLINE);
                for (int i = 0; i < lines.length; i++) {
                    // Each line is trimmed, so surrounding whitespace does not affect the
                    // comparisons below.
                    String l = lines[i].trim();
                    iaLog.log(-2, "ReadWindowsRegistryAction.readRegistry():"
                                + " l=" + l);
                    if (l.length() == 0) {
                        continue;// skip blank lines
                    }
                    if (l.startsWith("!")) {
                        continue;// skip warning or error messages
                    }

                    // reg.exe prints the key with its root spelled out, e.g.
                    // "HKEY_LOCAL_MACHINE\Software\X", so the match uses fullKey rather than the
                    // abbreviated key. If fullKey is "" (unknown root), no non-blank line matches
                    // and the status stays "false".
                    if (l.equalsIgnoreCase(fullKey)) {
                        iaLog.log(-2, "ReadWindowsRegistryAction.readRegistry():"
                                            + " Found registry key "+l);
                        foundKey = true;
                        if (name.length() == 0) {
                            va.setVariable(successVariable, "true");
                            break;// read just the key, no need to go over all lines
                        }
                    } else if (foundKey) {
                        // Parse only if we've already
                        // found the key. "reg query" are
                        // supposed print this value.
                        int n = -1;
                        String l2 = l.toLowerCase();
                        if (name.equalsIgnoreCase("(Default)")) {
                            if (l2.startsWith("(default)")
                                    || l2.startsWith("<no name>")) {
                                // "(Default)" and "<NO NAME>" are both 9 characters long, so n = 9
                                // covers either form of the default value's line.
                                n = 9;
                            }
                        } else {
                            if (l2.startsWith(name.toLowerCase())) {
                                // This is a prefix test of length name.length(), and currName
                                // below is taken over the same length.
                                n = name.length();
                            }
                        }
                        if (n != -1) {
                            String currName = l.substring(0,n);
                            // && binds before ||, so the condition reads: (default wanted and "<NO
                            // NAME>" found) or the name matches.
                            if (name.equalsIgnoreCase("(Default)")
                                     && currName.equalsIgnoreCase("<NO NAME>")
                                     || currName.equalsIgnoreCase(name)) {
                                // For name "Path", a line "Path    REG_SZ    C:\Program Files\X"
                                // yields data "REG_SZ    C:\Program Files\X". Skipping up to the
                                // first blank drops the type column, and the trim leaves
                                // "C:\Program Files\X" with its inner spaces intact.
                                String data = l.substring(n).trim();
                                int m = data.length();
                                int k = 0;
                                // Skip the value type column
                                for (;k < m;k++) {
                                    char c = data.charAt(k);
                                    if (c == ' ' || c == '\t') {
                                        break;
                                    }
                                }
                                String val = data.substring(k).trim();
                                iaLog.log(-2, "ReadWindowsRegistryAction.readRegistry():"
                                        + " Found registry value "+currName+"="+val);
                                // Found the desired value.
                                va.setVariable(valueVariable, val);
                                // There is no break here, so if several lines match, the last
                                // one's value is kept.
                                va.setVariable(successVariable, "true");
                            }// if
                        }// if
                    }// else
                }// for
            }
        }
    }// readRegistry()

    //*********************************************************************************
    // Get registry executable
    //
    // $READ_WIN_REG_VIEW$ is only honoured for the value 32.
    // To retrieve entries from the 64-bit part of a 64-bit Windows version,
    // use 64-bit reg.exe - usually %windir%\system32\reg.exe.
    // While to retrieve entries from the 32-bit part of a 64-bit Windows version,
    // use 32-bit reg.exe - usually %windir%\SysWOW64\reg.exe.
    //*********************************************************************************
    private String getRegExecutable() {
         // $/$ expands to the installer's file separator, giving for instance
         // C:\Windows\system32\reg.exe.
         String regExePath = va.substitute("$WIN_WINDOWS$$/$system32$/$reg.exe");
         // Support reading registry view (for Win64 only)
        if (view != null && view.length() != 0 && view.equals("32")) {
            String regExePath32 = va.substitute("$WIN_WINDOWS$$/$SysWOW64$/$reg.exe");
            // Falls back to system32 when SysWOW64\reg.exe does not exist, for example on 32-bit
            // Windows. Any view other than "32" uses system32.
            if (new File(regExePath32).isFile())
                regExePath = regExePath32;
        }
        // Quoted because the Windows directory path may contain spaces.
        return SybaseFileUtil.quotePath(regExePath);
    }

    // ---------------------------------------------------------------------------
    // Get the variable values from from the InstallAnywhere parameters.
    // The method is called during install processing.
    // The values must also be saved in the uninstaller log. The values will be
    // output using writeUTF and will be read during uninstall processing using
    // readUTF.
    // ---------------------------------------------------------------------------
    private void readVariables(InstallerProxy ip) throws InstallException {
        key = "";
        fullKey = "";
        name = "";
        view = "";
        successVariable = "";
        valueVariable = "";
        try {
            // Read the variable values from InstallAnywhere parameters
            key = ip.substitute("$READ_WIN_REG_KEY$");
            // fullKey is derived rather than saved, and restoreVariables() recomputes it the same
            // way.
            fullKey = getFullKeyName(key);
            name = ip.substitute("$READ_WIN_REG_NAME$");
            view = ip.substitute("$READ_WIN_REG_VIEW$");

            successVariable = ip.substitute("$READ_WIN_REG_READ_STATUS_VARIABLE$");
            if (successVariable.length() > 0
                    && (!successVariable.startsWith("$"))
                    && (!successVariable.endsWith("$"))) {
                successVariable = "$" + successVariable + "$";
            }
            valueVariable = ip
                    .substitute("$READ_WIN_REG_READ_VALUE_VARIABLE$");
            if (valueVariable.length() > 0 && (!valueVariable.startsWith("$"))
                    && (!valueVariable.endsWith("$"))) {
                valueVariable = "$" + valueVariable + "$";
            }

            iaLog.log(-2, "ReadWindowsRegistryAction.readVariables():"
                    + " key=" + key);
            iaLog.log(-2, "ReadWindowsRegistryAction.readVariables():"
                    + " name=" + name);
            iaLog.log(-2, "ReadWindowsRegistryAction.readVariables():"
                    + " view=" + view);
            iaLog.log(-2, "ReadWindowsRegistryAction.readVariables():"
                    + " successVariable=" + successVariable);
            iaLog.log(-2, "ReadWindowsRegistryAction.readVariables():"
                    + " valueVariable=" + valueVariable);

            // Save the values to the uninstaller log.
            // The log file must be written and read in the same order.
            // Each value is saved with a pad in front of it.
            DataOutput dataOut = ip.getLogOutput();
            // The order and count here must match the five readUTF calls in restoreVariables().
            // Each value gets the "#" prefix, which the reader strips with
            // substring(PAD.length()).
            dataOut.writeUTF(PAD + key);
            dataOut.writeUTF(PAD + name);
            dataOut.writeUTF(PAD + view);
            dataOut.writeUTF(PAD + successVariable);
            dataOut.writeUTF(PAD + valueVariable);
        } catch (Exception e) {
            iaLog.log(97, "ReadWindowsRegistryAction.readVariables(): "
                    + " " + e.toString());
            throw new InstallException(e.toString());
        }
    }

    // ---------------------------------------------------------------------------
    // This method is called during uninstall processing.
    // The values are restored from the uninstaller log.
    // If the log cannot be read, the values are taken from the InstallAnywhere
    // parameters.
    // ---------------------------------------------------------------------------
    private void restoreVariables(UninstallerProxy ip)
            throws InstallException {
        key = "";
        fullKey = "";
        name = "";
        view = "";
        successVariable = "";
        valueVariable = "";

        // If any readUTF fails, for instance when no log data exists, the catch block rereads all
        // values from the parameters. This replaces any values restored before the failure.
        try {
            // Read back the values from the uninstaller log.
            DataInput dataIn = ip.getLogInput();
            // "#HKLM\Software\X" becomes "HKLM\Software\X" once the one-character pad is removed.
            key = dataIn.readUTF().substring(PAD.length());
            fullKey = getFullKeyName(key);
            name = dataIn.readUTF().substring(PAD.length());
            view = dataIn.readUTF().substring(PAD.length());
            successVariable = dataIn.readUTF().substring(PAD.length());
            valueVariable = dataIn.readUTF().substring(PAD.length());

            iaLog
                    .log(-2,
                            "ReadWindowsRegistryAction.restoreVariables(): key="
                                    + key);
            iaLog
                    .log(-2,
                            "ReadWindowsRegistryAction.restoreVariables(): name="
                                    + name);
            iaLog
                    .log(-2,
                            "ReadWindowsRegistryAction.restoreVariables(): view="
                                    + view);
            iaLog
                    .log(-2,
                            "ReadWindowsRegistryAction.restoreVariables(): successVariable="
                                    + successVariable);
            iaLog
                    .log(-2,
                            "ReadWindowsRegistryAction.restoreVariables(): valueVariable="
                                    + valueVariable);
        } catch (Exception e) {

            // No log variables.
            // Read values from the InstallAnywhere project parameters.
            key = ip.substitute("$READ_WIN_REG_KEY$");
            fullKey = getFullKeyName(key);
            name = ip.substitute("$READ_WIN_REG_NAME$");
            view = ip.substitute("$READ_WIN_REG_VIEW$");

            successVariable = ip
                    .substitute("$READ_WIN_REG_READ_STATUS_VARIABLE$");
            // Same wrapping rule as readVariables(): only a name with '$' at neither end is
            // enclosed, so "FOUND" becomes "$FOUND$".
            if (successVariable.length() > 0
                    && (!successVariable.startsWith("$"))
                    && (!successVariable.endsWith("$"))) {
                successVariable = "$" + successVariable + "$";
            }
            valueVariable = ip
                    .substitute("$READ_WIN_REG_READ_VALUE_VARIABLE$");
            if (valueVariable.length() > 0 && (!valueVariable.startsWith("$"))
                    && (!valueVariable.endsWith("$"))) {
                valueVariable = "$" + valueVariable + "$";
            }

        }
    }// restoreVariables

    // ---------------------------------------------------------------------------
    // Returns the full key name for a given base key name.
    // Example return "HKEY_LOCAL_MACHINE\page for the base key of "HKLM\page"
    private String getFullKeyName(String baseKey) {
        // A key with no backslash, such as "HKLM", is the root alone.
        int n = baseKey.indexOf('\\');
        if (n < 0) {
            n = baseKey.length();
        }
        String root = baseKey.substring(0, n);
        for (int i = 0; i < rootKeys.length; i++) {
            // Root abbreviations are compared with case ignored: "hklm\Software\X" yields
            // "HKEY_LOCAL_MACHINE\Software\X", keeping everything from the backslash on.
            if (rootKeys[i][0].equalsIgnoreCase(root)) {
                return rootKeys[i][1] + baseKey.substring(n);
            }
        }// for
        // An unknown root, or a root already written out in full such as "HKEY_LOCAL_MACHINE\...",
        // is logged as an error and gives "".
        iaLog.log(97,
                "ReadWindowsRegistryAction.getFullKeyName(): Registry key "
                        + baseKey + " has invalid root.");
        return "";
    }// getFullKeyName

}// class ReadWindowsRegistryAction
