/*
 * Creates Unix symbolic links during install and removes them on uninstall. install reads the pair
 * $SYMBOLIC_LINK_TARGET$ and $SYMBOLIC_LINK_NAME$, then numbered pairs _1, _2 and so on. It
 * resolves each name to a full path with getAbsoluteLinkName and has createSoftLink back up
 * anything already at that path before running ln -s. Each link created is written to the
 * installer's log output as its name prefixed with '#'. uninstall reads those records back and
 * deletes each path that is still a link. Both methods do nothing when os.name starts with
 * Windows.
 */
package com.sybase.ia.common;

import com.sybase.ia.ExecProcess;
import com.sybase.ia.IALog;
import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.Util;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;

/**
 * Creates the symbolic links named by the SYMBOLIC_LINK_* installer
 * variables on Unix, backing up any existing file of the same name,
 * and removes those links on uninstall.
 *
 **/
public class UnixSymbolicLinkAction extends CustomCodeAction {
    
    /**
     * Set at the start of install and uninstall; createSoftLink logs through it.
     */
    private IALog iaLog = null;
    
    private static final String FILE_SEP = java.io.File.separator;
    
    // installer
    public void install(InstallerProxy ip) throws InstallException {
        
        // Setup logging file for debug
        CustomError error = (CustomError) ip.getService(CustomError.class);
        iaLog = new IALog(error);

        // check platform
        String platform = System.getProperty("os.name");
        // The platform check uses the os.name prefix; on Windows no links are created and nothing
        // is written for the uninstaller.
        if (platform.startsWith("Windows") == true) {
            iaLog.log(-2, "UnixSymbolicLinkAction: Do nothing on Windows platform.");
            return;
        }
        
        // Create symbolic link
        DataOutput logOS = ip.getLogOutput();
        
        // The unnumbered pair is attempted first, without the empty-value check the numbered loop
        // applies.
        String linkTarget = ip.substitute("$SYMBOLIC_LINK_TARGET$");
        String linkName = ip.substitute("$SYMBOLIC_LINK_NAME$");
        linkName = getAbsoluteLinkName(linkTarget, linkName);
        
        // Only successful links are recorded, so uninstall never touches a path this action failed
        // to create.
        if (createSoftLink(linkTarget, linkName) == true) {
            try {
                // The '#' prefix is one character that uninstall strips with substring(1); records
                // are written in the order the links were created.
                logOS.writeUTF('#' + linkName);
            } catch (Exception e) {
                iaLog.log(97, "UnixSymbolicLinkAction: Error occurs during storing variables for uninstaller.");
            }
        }

        // Deal with other symbolic links
        for (int i = 1;; ++i) {
            linkTarget = ip.substitute("$SYMBOLIC_LINK_TARGET_" + String.valueOf(i) + "$");
            linkName = ip.substitute("$SYMBOLIC_LINK_NAME_" + String.valueOf(i) + "$");

            if (linkTarget.length() == 0 || linkName.length() == 0) {
                break;
            }
                
            linkName = getAbsoluteLinkName(linkTarget, linkName);
            
            if (createSoftLink(linkTarget, linkName) == true) {
                try {
                    logOS.writeUTF('#' + linkName);
                } catch (Exception e) {
                    iaLog.log(97, "UnixSymbolicLinkAction: Error occurs during storing variables for uninstaller.");
                }
            }
        }
        
        return;
    }

    
    // Uninstaller
    public void uninstall(UninstallerProxy ip) throws InstallException {

        // Setup logging file for debug
        iaLog = new IALog();

        // check platform
        String platform = System.getProperty("os.name");
        if (platform.startsWith("Windows") == true) {
            return;
        }
        
        // Delete symbolic links
        DataInput logIS = ip.getLogInput();
        
        // Reads records until readUTF throws, which ends the loop at the end of the data written
        // during install.
        while (true) {
            String linkName = null;
            
            try {
                linkName = logIS.readUTF().substring(1);
            } catch (Throwable t) {
                break;
            }
            
            try {
                // A path that is no longer a link, for example a regular file placed there later,
                // is skipped rather than deleted; deletion failures are logged and the loop
                // continues.
                if (com.sybase.ia.SybaseFileUtil.isLinkFile(linkName) == false) {
                    continue;
                } else {
                    File linkFile = new File(linkName);
                    if (!linkFile.delete()) {
                        iaLog.log(97, "UnixSymbolicLinkAction: Could not delete " + linkName);
                    }
                }
            } catch (Exception e) {
                iaLog.log(97, "UnixSymbolicLinkAction: Could not delete " + linkName);
            }
        }
    }
    
    
    /**
     * get absolute soft link name, if soft link name is relative,
     *   1. target is absolute, use absolute parent directory of target and a 
     *      path separator (/) and soft link name.
     *      
     *      eg: linkTarget = /opt/Sybase12_5/jConnect-5_5/classes/jconn2.jar
     *          linkName = jconn3.jar
     *      then:
     *          linkName = /opt/Sybase12_5/jConnect-5_5/classes/jconn3.jar
     *      
     *   2. target is relative, use install directory plus a path separator (/)
     *      and soft link name.
     *      
     *      eg: linkTarget = jdbc/jConnect-5_5/classes/jconn2.jar
     *          linkName = jconn3.jar
     *          installDir = /opt/Sybase12_5
     *      then:
     *          linkName = /opt/Sybase12_5/jconn3.jar
     *      
     * @param linkTarget String
     * @param linkName String
     * @return String
     */
    private String getAbsoluteLinkName(String linkTarget, String linkName) {
        
        if (linkTarget.length() == 0 || linkName.length() == 0) {
            return "";
        }
        
        File linkFile = new File(linkName);
        File linkTargetFile = new File(linkTarget);
        
        // An absolute linkName is returned unchanged; only relative ones are prefixed, using the
        // platform file separator.
        if (linkFile.isAbsolute() == false) {
            if (linkTargetFile.isAbsolute() == true) {
                linkName = linkTargetFile.getParent() + FILE_SEP + linkName;
            } else {
                // For a relative target the link lands directly under $USER_INSTALL_DIR$, not
                // under the target's own directory.
                String installDir = installerProxy.substitute("$USER_INSTALL_DIR$");
                linkName = installDir + FILE_SEP + linkName;
            }
        } 
            
        return linkName;
    }


    
    /**
     * Create a soft link for symbolic link name with the ln command
     *   found in /bin, /usr/bin or /sbin.
     * 
     * @param linkTarget String
     * @param linkName String
     * @return boolean 
     */
    private boolean createSoftLink(String linkTarget, String linkName) {

        String cmd = "";
        
        // Create the symbolic link
        try {            
            // Check existence of symbolic link's parent directory
            File sLinkFile = new File(linkName);
            // An existing file, or a link even when its target is gone (which exists() reports as
            // absent), is renamed to the name from Util.getBackupFileName so that ln -s does not
            // meet an occupied path.
            if (sLinkFile.exists() == true || 
                com.sybase.ia.SybaseFileUtil.isLinkFile(linkName) == true) {
                iaLog.log(-2, linkName + " already exists, backup it before creating latest soft link.");
                String backupLinkFileName = com.sybase.ia.Util.getBackupFileName(linkName);
                sLinkFile.renameTo(new File(backupLinkFileName));
            } else {
                // Missing parent directories are created so ln can place the link; this relies on
                // linkName having a parent, as the absolute names from getAbsoluteLinkName do.
                String sLinkParentDir = sLinkFile.getParent();
                File sLinkParentFile = new File(sLinkParentDir);
                if (sLinkParentFile.exists() == false) {
                    iaLog.log(-2, sLinkParentDir + " directory does not exist.");
                    sLinkParentFile.mkdirs();
                    iaLog.log(-2, sLinkParentDir + " directory is created.");
                } else {
                    iaLog.log(-2, sLinkParentDir + " directory exists.");
                }
            }
            
            // Create symbolic link
            File lnFile = new File("/bin/ln");
            // ln is looked for in /bin, /usr/bin and /sbin in that order; the first that exists is
            // used, and both paths are wrapped in double quotes in the command string.
            if (lnFile.exists() == true) {
                cmd = "/bin/ln -s \"" + linkTarget + "\" \"" + linkName + "\"";
            } else {
                lnFile = new File("/usr/bin/ln");
                if (lnFile.exists() == true) {
                    cmd = "/usr/bin/ln -s \"" + linkTarget + "\" \"" + linkName + "\"";
                } else {
                    lnFile = new File("/sbin/ln");
                    if (lnFile.exists() == true) {
                        cmd = "/sbin/ln -s \"" + linkTarget + "\" \"" + linkName + "\"";
                    } else {
                        iaLog.log(97, "Can not create symbolic link '" + 
                                              linkName + "' because 'ln' command was not found.");
                        return false;
                    }
                }
            }
            
            iaLog.log(-2, "UnixSymbolicLinkAction:createSoftLink() - cmd=" + cmd);
            
            ExecProcess ep = new ExecProcess(iaLog, null);
            String redirect = null;
            boolean debug = false;
            redirect = installerProxy.substitute("$lax.stderr.redirect$");
            String debugStr = installerProxy.substitute("$lax.nl.env.LAX_DEBUG$");
            
            // Debug output from ExecProcess is enabled when $lax.stderr.redirect$ is non-empty or
            // $lax.nl.env.LAX_DEBUG$ equals true, ignoring case.
            if ((redirect == null || redirect.length() <= 0) && 
                !(debugStr != null && debugStr.equalsIgnoreCase("true"))) {
                debug = false;
            } else {
                debug = true;
            }

            if (debug) {
                ep.setDebug(true);
            }
            ep.setCommand(cmd, null, null, null);

            // Create symbolic
            int exitValue = ep.execAndWait();

            // Exit code 0 is the only success; any other code logs the command's output and falls
            // through to return false, as do exceptions.
            if (exitValue == 0) {
                return true;
            } else {
                String errorMsg = ep.getOutput();
                if (errorMsg != null) {
                    iaLog.log(97, errorMsg);
                }
            }

        } catch (Exception e) {
            iaLog.log(97, e.toString());
        }

        return false;
    }
    

    public String getInstallStatusMessage() {
        return (CommonResourceGetter.getString("unix_symbolic_link_install_status"));
    }


    public String getUninstallStatusMessage() {
        return (CommonResourceGetter.getString("unix_symbolic_link_uninstall_status"));
    }

}
