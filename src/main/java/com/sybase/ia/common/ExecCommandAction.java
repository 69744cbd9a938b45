/*
 * Runs one installer-configured external command during install or uninstall and hands its results
 * back to installer variables. install() and uninstall() first call readVariables(), which loads
 * every $SY_EXEC_*$ setting into the fields and logs them with password-like arguments masked. The
 * command then runs only if $SY_EXEC_INSTALL_ACTIVE$ names the current phase. execute() reads
 * those fields, runs the command through ExecProcess, and writes the exit status and captured
 * output into the variables the caller named.
 */
package com.sybase.ia.common;

import com.sybase.ia.ExecProcess;
import com.sybase.ia.IALog;
import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.VariableAccess;

import java.util.ArrayList;

public class ExecCommandAction extends CustomCodeAction {

    /**
     * Compared case-insensitively with $SY_EXEC_INSTALL_ACTIVE$ to decide which phase runs the
     * command; any other value means the command runs in neither phase.
     */
    final String INSTALL = "install";
    final String UNINSTALL = "uninstall";
    VariableAccess va = null;
    IALog iaLog = null;

    String sybase = null;
    String installActive = null;
    String title = null;
    String command = null;
    String args = null;
    String stdout = null;
    String workDir = null;
    String[] env = null;
    String exitStatusVariable = null;
    String outputTextVariable = null;
    String charset = null;

    /**
     * readVariables() must run before execute(), because execute() works only from the fields it
     * fills.
     */
    public void install(InstallerProxy ip)
            throws InstallException {
        va = ip;
        iaLog = new IALog((CustomError) ip
                .getService(CustomError.class));
        readVariables();
        if (installActive.equalsIgnoreCase(INSTALL)) {
            execute();
        } else {
            iaLog.log(-2, "ExecCommandAction.install() : "
                    + "installActive = " + installActive + ".  Skip command.");
        }
    }

    /**
     * Same flow as install(), except the log is built without the installer's CustomError service
     * and the command runs only when the phase value is "uninstall".
     */
    public void uninstall(UninstallerProxy up)
            throws InstallException {
        va = up;
        iaLog = new IALog();
        readVariables();
        if (installActive.equalsIgnoreCase(UNINSTALL)) {
            execute();
        } else {
            iaLog.log(-2, "ExecCommandAction.uninstall() : "
                    + "installActive = " + installActive + ".  Skip command.");
        }

    }

    /**
     * title is filled by readVariables(), so it stays null until install() or uninstall() has run.
     */
    public String getInstallStatusMessage() {
        return title;
    }

    public String getUninstallStatusMessage() {
        return title;
    }

    // ---------------------------------------------------------------------------
    // Get variable values
    // ---------------------------------------------------------------------------
    private void readVariables() {
        // These fields are set to empty first, so if a substitution below throws, execute() works
        // with empty strings instead of values left from an earlier call.
        sybase = "";
        command = "";
        args = "";
        stdout = "";
        workDir = "";
        env = new String[0];
        exitStatusVariable = "";
        outputTextVariable = "";

        try {
            sybase = va.substitute("$USER_INSTALL_DIR$");
            iaLog.log(-2,
                    "ExecCommandAction.readVariables() : $USER_INSTALL_DIR$="
                            + sybase);
            installActive = va
                    .substitute("$SY_EXEC_INSTALL_ACTIVE$");
            iaLog
                    .log(-2,
                            "ExecCommandAction.readVariables() : "
                                    + "$SY_EXEC_INSTALL_ACTIVE$"
                                    + "=" + installActive);

            title = va.substitute("$SY_EXEC_TITLE$");
            iaLog.log(-2,
                    "ExecCommandAction.readVariables() : "
                            + "$SY_EXEC_TITLE$" + "=" + title);

            // Only the command path is quoted here; execute() later joins it with args, separated
            // by a single space.
            command = SybaseFileUtil.quotePath(va
                    .substitute("$SY_EXEC_CMD$"));
            iaLog.log(-2,
                    "ExecCommandAction.readVariables() : "
                            + "$SY_EXEC_CMD$" + "=" + command);

            args = ExecProcess.getQuotedArguments(va,
                    "$SY_EXEC_ARGS$");
            // Mask password arguments before logging
            String tmpArgs = args.replaceAll("-D\\S*(([P|p][A|a][S|s][S|s][W|w][O|o][R|r][D|d])|([P|p][W|w][D|d])|([P|p][A|a][S|s][S|s][W|w][D|d]))\\S*=\\S*",
                    "-D******").replaceAll(
                    "(-P\\s+[^\\s-]+)|(-P\\S*)",
                    "-P******");
            // Only the masked copy is logged; args keeps the real values for execution. For
            // example, "-Dadmin.password=secret -P pw" is logged as "-D****** -P******". The first
            // pattern rewrites a -D property whose name contains password, pwd or passwd in any
            // case, and the second rewrites -P together with its separate value.
            iaLog.log(-2,
                    "ExecCommandAction.readVariables() : "
                            + "$SY_EXEC_ARGS$" + "=" + tmpArgs);

            stdout = va.substitute("$SY_EXEC_STDOUT$");
            iaLog.log(-2,
                    "ExecCommandAction.readVariables() : "
                            + "$SY_EXEC_STDOUT$" + "=" + stdout);

            workDir = va.substitute("$SY_EXEC_WORK_DIR$");
            iaLog.log(-2,
                    "ExecCommandAction.readVariables() : "
                            + "$SY_EXEC_WORK_DIR$" + "=" + workDir);

            // Get environment variables passed in as $SY_EXEC_ENV_n$ where n =
            // 1,2,3,...
            int index = 1;
            String envName;
            String envVal;
            ArrayList envList = new ArrayList();
            // Reads $SY_EXEC_ENV_1$, $SY_EXEC_ENV_2$, and so on, and stops at the first one that
            // is empty. An entry without '=' is skipped but counting goes on. For example,
            // ENV_1="A=1", ENV_2="bad", ENV_3="B=2" with ENV_4 empty yields {"A=1","B=2"}.
            for (;;) {
                envName = "$SY_EXEC_ENV_" + String.valueOf(index)
                        + "$";
                envVal = va.substitute(envName);
                if (envVal != null && envVal.length() > 0) {
                    if (envVal.indexOf('=') < 0) {
                        iaLog.log(97, "ExecCommandAction.readVariables(): "
                                + envName + "has invalid value.");
                        index++;
                        continue;
                    }
                    // A matching entry is only hidden in the log; it is still passed to the
                    // process below.
                    if (envVal.matches("\\S*(([P|p][A|a][S|s][S|s][W|w][O|o][R|r][D|d])|([P|p][W|w][D|d])|([P|p][A|a][S|s][S|s][W|w][D|d]))\\S*")) {
                        iaLog.log(-2,
                                        "ExecCommandAction.readVariables() : "
                                        + envName
                                        + "="
                                        + "******");
                    } else {
                        iaLog.log(-2,
                                "ExecCommandAction.readVariables() : " + envName
                                        + "=" + envVal);
                    }
                    envList.add(envVal);
                    index++;
                } else {
                    // No more $SY_EXEC_ENV_n$ variables.
                    break;
                }
            }
            env = (String[]) envList.toArray(new String[0]);

            // exitStatus variable name sould be in the form $VARIABLE_NAME$ or
            // VARIABLE_NAME
            // If VARIABLE_NAME, then enclose it in $...$
            exitStatusVariable = va
                    .substitute("$SY_EXEC_EXIT_STATUS_VARIABLE$");
            iaLog.log(-2,
                    "ExecCommandAction.readVariables() : "
                            + "$SY_EXEC_EXIT_STATUS_VARIABLE$"
                            + "=" + exitStatusVariable);

            // Wraps a bare name, so "RC" becomes "$RC$". A value that already starts or ends with
            // '$' is left as it is.
            if (exitStatusVariable.length() > 0
                    && (!exitStatusVariable.startsWith("$"))
                    && (!exitStatusVariable.endsWith("$"))) {
                exitStatusVariable = '$' + exitStatusVariable
                        + '$';
            }

            // outputText variable name should be in the form $VARIABLE_NAME$ or
            // VARIABLE_NAME
            // If VARIABLE_NAME, then enclose it in $...$
            outputTextVariable = va
                    .substitute("$SY_EXEC_OUTPUT_TEXT_VARIABLE$");
            iaLog.log(-2,
                    "ExecCommandAction.readVariables() : "
                            + "$SY_EXEC_OUTPUT_TEXT_VARIABLE$" + "="
                            + outputTextVariable);

            if (outputTextVariable.length() > 0
                    && (!outputTextVariable.startsWith("$"))
                    && (!outputTextVariable.endsWith("$"))) {
                outputTextVariable = '$' + outputTextVariable
                        + '$';
            }

            // An empty or blank encoding is ignored in execute(), which then leaves ExecProcess at
            // its own output encoding.
            charset = va.substitute("$SY_EXEC_OUTPUT_ENCODING$");
            iaLog.log(-2,
                    "ExecCommandAction.readVariables() : "
                            + "$SY_EXEC_OUTPUT_ENCODING$" + "="
                            + charset);

        } catch (Exception e) {
            // The method stops at the first failing step, so later fields keep the empty defaults
            // set above.
            iaLog.log(97, e.toString());
            return;
        }
    }

    // ---------------------------------------------------------------------------
    // Execute command
    // ---------------------------------------------------------------------------
    private void execute() {
        ExecProcess execProc = null;
        // Starts at 1 with empty output, so if building or running the process throws, the status
        // variable receives 1 and the run is reported as a failure.
        int exitStatus = 1;
        String output = "";
        try {
            // Command and arguments are joined into one string here; args has already been quoted
            // by ExecProcess.getQuotedArguments.
            String fullCommand = command + " " + args; // Concatenate command
                                                        // and args
            // Mask password arguments before logging
            String tmpArgs = args.replaceAll("-D\\S*(([P|p][A|a][S|s][S|s][W|w][O|o][R|r][D|d])|([P|p][W|w][D|d])|([P|p][A|a][S|s][S|s][W|w][D|d]))\\S*=\\S*",
                    "-D******").replaceAll(
                    "(-P\\s+[^\\s-]+)|(-P\\S*)",
                    "-P******");
            String message = CommonResourceGetter.getString("executing", command
                    + " " + tmpArgs);
            iaLog.log(-1, message);

            // Enable debug output when stderr redirection or LAX debug is set
            boolean debug = false;
            // Extra process output is turned on when the launcher redirects stderr to a file or
            // LAX_DEBUG is "true", matching the check used by the registry action.
            String stderrFile = va.substitute("$lax.stderr.redirect$");
            String laxDebug = va.substitute("$lax.nl.env.LAX_DEBUG$");
            if ((stderrFile != null && stderrFile.length() > 0)
                    || (laxDebug != null && laxDebug.equalsIgnoreCase("true"))) {
                debug = true;
            }
            execProc = new ExecProcess(iaLog, null);
            execProc.setDebug(debug);
            // stdout, workDir and env come straight from readVariables(), and any of them may be
            // empty.
            execProc.setCommand(fullCommand, stdout, workDir, env);
            if (charset != null && charset.trim().length() != 0) {
                execProc.setOutputEncoding(charset);
            }
            exitStatus = execProc.execAndWait();
            output = execProc.getOutput();

        } catch (Exception e) {
            iaLog.log(97, "ExecCommandAction.execute() : "
                    + e.toString());
        }

        // Save exit status and output to the specified variables.
        if (exitStatusVariable != null && exitStatusVariable.length() > 0) {
            // Both result variables are written even after a failed run, so callers always see a
            // status: 1 with empty output when an exception occurred.
            iaLog.log(-2, "ExecCommandAction.execute() : Set "
                    + exitStatusVariable + "=" + exitStatus);
            va.setVariable(exitStatusVariable, String.valueOf(exitStatus));
        }

        if (outputTextVariable != null && outputTextVariable.length() > 0) {
            iaLog.log(-2, "ExecCommandAction.execute() : Set "
                    + outputTextVariable + "=" + output);
            va.setVariable(outputTextVariable, output);
        }

        String exitStatusMsg = CommonResourceGetter.getString("exit_status",
                String.valueOf(exitStatus));
        // Only exit status 0 is logged at the normal level; any other code is logged at level 97,
        // the same level used for errors above.
        if (exitStatus == 0) {
            iaLog.log(-1, exitStatusMsg);
        } else {
            iaLog.log(97, exitStatusMsg);
        }
    }
}
