/*
 * Compares two version strings taken from installer variables and stores the integer result, as a
 * decimal string, in a variable whose name is itself read from a variable. install resolves the
 * inputs, records them in the uninstall log and calls Util.compareVersion. uninstall reads the
 * same three records back in the same order and repeats the comparison, so the result variable is
 * set in both phases.
 */
package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.Util;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;

public class CompareVersion extends CustomCodeAction {

	/**
	 * Runs the comparison at install time and changes no files.
	 */
	public void install(InstallerProxy proxy) throws InstallException {
		
		CustomError error = (CustomError)proxy.getService(CustomError.class);
		IALog log = new IALog(error);
		
		String version1 = proxy.substitute("$COMPARE_VERSION_1$");
		String version2 = proxy.substitute("$COMPARE_VERSION_2$");
		
		String resultVar = proxy.substitute("$COMPARE_VERSION_RESULT_VAR_NAME$");
		// Wraps the name in dollar signs only when it has neither a leading nor a trailing one:
		// RESULT becomes $RESULT$, while $RESULT$ and $RESULT stay as given.
		if (!resultVar.startsWith("$") && !resultVar.endsWith("$")) {
			resultVar = "$" + resultVar + "$";
		}

		log.log(-2, "CompareVersion.install() - $COMPARE_VERSION_1$ = " + version1);
		log.log(-2, "CompareVersion.install() - $COMPARE_VERSION_2$ = " + version2);
		log.log(-2, "CompareVersion.install() - $COMPARE_VERSION_RESULT_VAR_NAME$ = " + resultVar);
		
        try {
            DataOutput logLocation = proxy.getLogOutput();
            // Each record carries a leading # that uninstall strips with substring(1); write
            // failures are ignored, so the comparison still runs.
            logLocation.writeUTF("#" + version1);
            logLocation.writeUTF("#" + version2);
            logLocation.writeUTF("#" + resultVar);
            
        } catch (Exception e) {
        }

		int result = Util.compareVersion(version1, version2);
		log.log(-2, "CompareVersion.install() - compare result = " + result);
		// The integer is stored as text, so a result of -1 is set as the string -1.
		proxy.setVariable(resultVar, String.valueOf(result));
		
	}
	
	public void uninstall(UninstallerProxy proxy) throws InstallException {
		
		CustomError error = (CustomError)proxy.getService(CustomError.class);
		IALog log = new IALog(error);
		
        DataInput uninstallLocation = proxy.getLogInput();
        String version1 = null;
        String version2 = null;
        String resultVar = null;
        
        try {
        	// Reads in the order install wrote; any read failure falls back to resolving the
        	// variables again in the uninstall context, with the same dollar-sign wrapping.
        	version1 = uninstallLocation.readUTF().substring(1);
        	version2 = uninstallLocation.readUTF().substring(1);
        	resultVar = uninstallLocation.readUTF().substring(1);
        	
        } catch (Exception e) {
        	
        	version1 = proxy.substitute("$COMPARE_VERSION_1$");
        	version2 = proxy.substitute("$COMPARE_VERSION_2$");
        	
    		resultVar = proxy.substitute("$COMPARE_VERSION_RESULT_VAR_NAME$");
    		if (!resultVar.startsWith("$") && !resultVar.endsWith("$")) {
    			resultVar = "$" + resultVar + "$";
    		}
        }
        
		log.log(-2, "CompareVersion.uninstall() - $COMPARE_VERSION_1$ = " + version1);
		log.log(-2, "CompareVersion.uninstall() - $COMPARE_VERSION_2$ = " + version2);
		log.log(-2, "CompareVersion.uninstall() - $COMPARE_VERSION_RESULT_VAR_NAME$ = " + resultVar);
		
		int result = Util.compareVersion(version1, version2);
		log.log(-2, "CompareVersion.install() - compare result = " + result);
		proxy.setVariable(resultVar, String.valueOf(result));
	}
	
	/**
	 * Both status messages are empty strings.
	 */
	public String getInstallStatusMessage() {
		return "";
	}
	
	public String getUninstallStatusMessage() {
		return "";
	}
}
