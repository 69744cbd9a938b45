/*
 * Sets, removes, prepends, appends or strips an entry list in a Windows environment variable
 * during install, and undoes that change during uninstall. install reads the name, value, action,
 * removal flag and level from installer variables, writes them to the install log, and then calls
 * updateEnv. uninstall reads the same five strings back in the same order and turns the recorded
 * action into its inverse. If the log cannot be read, uninstall falls back to the installer
 * variables and uses the action as configured. updateEnv reads the raw value, computes the new one
 * and writes or deletes it through SystemUtilService, with WOW64 redirection enabled around the
 * work.
 */
package com.sybase.ia.common;

import com.installshield.wizard.service.system.SystemUtilService;
import com.sybase.ia.IALog;
import com.sybase.ia.OSInfo;
import com.sybase.ia.OSUtil;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.platform.WOW64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.util.StringTokenizer;

public class WindowsEnvironmentVariableAction extends CustomCodeAction
{
	/**
	 * Action codes returned by getActionType. UNPEND only strips the value's entries from a
	 * separator-joined list and adds nothing.
	 */
	public static final int SET = 0;
	public static final int UNSET = 1;

	public static final int PREPEND = 2;
	public static final int APPEND = 3;
	
	public static final int UNPEND = 4;
	
	/**
	 * These fields are refilled at the start of install and uninstall. updateEnv reads them
	 * instead of taking parameters, so they must be set before it is called.
	 */
	String variable_name;
	String variable_value;
	String action;
	String rmInUninstall;
	String level;
	
	/**
	 * On Windows this is ';'. It is used both to split the existing value and to join the new one.
	 */
	static final String path_separator = File.pathSeparator;
	
	public WindowsEnvironmentVariableAction()
	{
		variable_name = "";
		variable_value = "";
		action = "set";
		rmInUninstall = "true";
		level = "SYSTEM";
		
	}
	
	public void install(InstallerProxy ip) throws InstallException
	{
		// The check runs before redirection is enabled, so this early return needs no disable
		// call.
		if(!OSUtil.isOperatingSystemOk(OSInfo.WINDOWS))
			return;
		
        WOW64 wow64 = WOW64.getInstance();
		wow64.enableRedirection();
		
		CustomError ce = (CustomError)ip.getService(CustomError.class);
    	IALog oLog = new IALog(ce);
    	
    	variable_name = ip.substitute("$UPDATE_ENV_VARIABLE_NAME$");
    	variable_value = ip.substitute("$UPDATE_ENV_VARIABLE_VALUE$");
    	action = ip.substitute("$UPDATE_ENV_ACTION$");
    	rmInUninstall = ip.substitute("$UPDATE_ENV_REMOVE_IN_UNINSTALL$");
    	level = ip.substitute("$UPDATE_ENV_SETTING_LEVEL$"); // SYSTEM, USER
    	
    	try{
    		
    		DataOutput out = ip.getLogOutput();
    		
    		// Each entry is prefixed with '#', which uninstall strips with substring(1), so the
    		// write order here must match the read order there. Write failures are ignored, which
    		// leaves uninstall to use its fallback.
    		out.writeUTF("#" + variable_name);
    		out.writeUTF("#" + variable_value);
    		out.writeUTF("#" + action);
    		out.writeUTF("#" + rmInUninstall);
    		out.writeUTF("#" + level);
    		
    	}catch(Exception e)
    	{}
    	
    	// An unrecognised action string gives -1, which is logged and leaves the environment
    	// untouched.
    	int action_type = getActionType(action);
    	
    	if(action_type == -1){
    		
    		oLog.log(97, "WindowsEnvironmentVariableAction: " + CommonResourceGetter.getString("update_env_type_error"));
    		wow64.disableRedirection();
    		return;
    	}
    	
    	updateEnv(action_type, ip);
    	
    	wow64.disableRedirection();
    	
	}
	
	public void uninstall(UninstallerProxy ip) throws InstallException
	{
		if(!OSUtil.isOperatingSystemOk(OSInfo.WINDOWS))
			return;
		
        WOW64 wow64 = WOW64.getInstance();
		wow64.enableRedirection();
		
		IALog oLog = new IALog();
		// Decides below whether the recorded action is inverted or used as is.
		boolean out_log_found = true;
		
		try{

			DataInput in = ip.getLogInput();
			
			// A missing entry, or an empty string with no '#' prefix, throws here and sends
			// control to the fallback.
			variable_name = in.readUTF().substring(1);
			variable_value = in.readUTF().substring(1);
			action = in.readUTF().substring(1);
			rmInUninstall = in.readUTF().substring(1);
			level = in.readUTF().substring(1);
			
		}catch(Exception e)
    	{
			variable_name = ip.substitute("$UPDATE_ENV_VARIABLE_NAME$");
	    	variable_value = ip.substitute("$UPDATE_ENV_VARIABLE_VALUE$");
	    	action = ip.substitute("$UPDATE_ENV_ACTION$");
	    	// In the fallback, removal is always attempted and the action is used as configured,
	    	// without inversion.
	    	rmInUninstall = "true";
	    	level = ip.substitute("$UPDATE_ENV_SETTING_LEVEL$"); // SYSTEM, USER
			
			out_log_found = false;
    	}
		
		// Any other flag value leaves the environment as install left it.
		if(rmInUninstall.equalsIgnoreCase("true")) // remove env from registry
		{
	    	int action_type = getActionType(action);
	    	
	    	if(action_type == -1){
	    		
	    		oLog.log(97, "WindowsEnvironmentVariableAction: " + CommonResourceGetter.getString("update_env_type_error"));
	    		wow64.disableRedirection();
	    		return;
	    	}
	    	
	    	// If the output log is read, we can get more information about
	    	// the install settings. For example PREPEND in install and then
	    	// should remove with UNPEND in uninstall instead of APPEND
	    	
	    	if(out_log_found)
	    	{
	    		// SET becomes UNSET, which deletes the variable, and PREPEND or APPEND becomes
	    		// UNPEND, which strips only this value's entries. An install action of UNSET or
	    		// UNPEND has no inverse, so nothing is changed.
	    		if(action_type == SET)
	    		{
	    			action_type = UNSET;
	    		}
	    		else if(action_type == PREPEND || action_type == APPEND)
	    		{
	    			action_type = UNPEND;
	    		}
	    		else
	    		{
	    			wow64.disableRedirection();
	    			return;
	    		}
	    	}
	    	
	    	updateEnv(action_type, ip);
		}
		
		wow64.disableRedirection();
		
	}

	public String getInstallStatusMessage()
	{
		return CommonResourceGetter.getString("update_env_install_status");
	}

	public String getUninstallStatusMessage()
	{
		return CommonResourceGetter.getString("update_env_uninstall_status");
	}
	
	private int getActionType(String action)
	{
    	if(action.equalsIgnoreCase("set"))
    		return SET;
    	if(action.equalsIgnoreCase("unset"))
    		return UNSET;
    	if(action.equalsIgnoreCase("prepend"))
    		return PREPEND;
    	if(action.equalsIgnoreCase("append"))
    		return APPEND;
    	if(action.equalsIgnoreCase("unpend"))
    		return UNPEND;
    	
    	return -1;
	}
	
	private void updateEnv(int action_type, IAProxy ip)
	{
    	IALog oLog = new IALog((CustomError)ip.getService(CustomError.class));
				
		// 1 = system level, 2 = user level
		int FLAG_SYS_ENV = 1;
		
		// Any level other than USER, compared case-insensitively, is treated as system level.
		if(level.equalsIgnoreCase("USER"))
			FLAG_SYS_ENV = 2;
		
    	SystemUtilService su = (SystemUtilService)ip.getService(SystemUtilService.class);
		
		if(su == null)
		{
			oLog.log(97, "WindowsEnvironmentVariableAction : SystemUtilService is null");
			return;
		}
		
		try
		{
			// Returns null when the variable does not exist. UNSET relies on this to skip the
			// delete.
			String old_value = su.getRawEnvironmentVariable(variable_name, FLAG_SYS_ENV);
			
			oLog.log(-2, "WindowsEnvironmentVariableAction.updateEnv() : Read variable in " + level + " :");
			oLog.log(-2, "WindowsEnvironmentVariableAction.updateEnv() :\tname=" + variable_name);
			
			if(old_value != null)
				oLog.log(-2, "WindowsEnvironmentVariableAction.updateEnv() :\tvalue='" + old_value + "'");
			else
				oLog.log(-2, "WindowsEnvironmentVariableAction.updateEnv() :\tvalue=NULL");
			
			if(action_type == UNSET)
			{
				if(old_value != null)
				{
					oLog.log(-2, "WindowsEnvironmentVariableAction.updateEnv() : delete env " 
							+ variable_name 
							+ " in " 
							+ level);
					
					su.deleteEnvironmentVariable(variable_name, FLAG_SYS_ENV);
				}
				else
				{
					oLog.log(-2, "WindowsEnvironmentVariableAction.updateEnv() : env " 
							+ variable_name 
							+ " does not exist in " 
							+ level
							+ ".  Skip delete.");
				}
				return;
			}
		
			// A missing variable counts as empty, so prepending "X" to nothing gives "X;".
			if(old_value == null) old_value = "";
			String new_value = old_value;
			
			if(action_type == SET){
				
				new_value = variable_value;
				
				oLog.log(-2, "WindowsEnvironmentVariableAction.updateEnv() : Set env " 
						+ variable_name 
						+ "='" 
						+ new_value 
						+ "' in " 
						+ level);
			}
			else if(action_type == PREPEND)
			{
				// Existing copies are removed first so the entry is not duplicated. For example,
				// "A;B;C" with "B" prepended becomes "B;A;C".
				String strip_value = removeToken(old_value, variable_value, path_separator);
				
				new_value = variable_value + path_separator + strip_value;
				oLog.log(-2, "WindowsEnvironmentVariableAction.updateEnv() : Prepend env " 
						+ variable_name 
						+ "='"
						+ new_value
						+ "' in " 
						+ level);
			}
			else if(action_type == APPEND)
			{
				String strip_value = removeToken(old_value, variable_value, path_separator);
				
				// For example, "A;B" with "A" appended becomes "B;A", because the old "A" is
				// dropped and re-added at the end.
				new_value = strip_value + path_separator + variable_value;
				oLog.log(-2, "WindowsEnvironmentVariableAction.updateEnv() : Append env " 
						+ variable_name
						+ "='" 
						+ new_value 
						+ "' in " 
						+ level);
			}
			else if(action_type == UNPEND)
			{
				// For example, "A;B;C" with value "B;C" gives "A", since every part of the value
				// is stripped.
				String strip_value = removeToken(old_value, variable_value, path_separator);
				new_value = strip_value;
				oLog.log(-2, "WindowsEnvironmentVariableAction.updateEnv() : Unpend env " 
						+ variable_name 
						+ "='" 
						+ new_value
						+ "' in " 
						+ level);
			}		
			
			// Check if variable value is less then 2K
			
			if(new_value.length() < 2048){
				
				// Only an UNPEND that leaves nothing deletes the variable. A SET with an empty
				// value writes an empty string instead.
				if(new_value.length() == 0 && action_type == UNPEND)
				{
					// nothing is left after unpend, so remove the variable
					
					su.deleteEnvironmentVariable(variable_name, FLAG_SYS_ENV);
				}
				else
				{
					su.setEnvironmentVariable(variable_name, new_value, FLAG_SYS_ENV);
				}
			}
			else{
				// The variable keeps its old value when the limit is exceeded.
				oLog.log(97, "WindowsEnvironmentVariableAction.updateEnv() : can not set env " 
						+ variable_name
						+ " because value exceed max length.");
			}
			
			
		}catch(Exception e)
		{
			// Service failures are only logged, never rethrown, so the install or uninstall
			// carries on.
			oLog.log(97, e.toString());
		}
		
	}
	
	/**
	 * Splits full on each delimiter character with StringTokenizer, which drops empty entries, and
	 * keeps each entry that matches no part of remove_token, compared case-insensitively. The kept
	 * entries are rejoined in their original order.
	 */
	private String removeToken(String full, String remove_token, String delimiter)
	{
		// Split the full path into tokens for comparison
		
		StringBuffer str_buf = new StringBuffer("");
		
		boolean skip = false;
		
		StringTokenizer tokenizer = new StringTokenizer(full, delimiter);
		
		// split treats the delimiter as a regular expression; ';' matches itself.
		String [] remove_parts = remove_token.split(delimiter);
		
		while(tokenizer.hasMoreTokens())
		{
			String path_el = tokenizer.nextToken();
			
			skip = false;
			
			for(int i = 0; i < remove_parts.length; i++)
			{
				if(path_el.equalsIgnoreCase(remove_parts[i]))
				{
					skip = true;
					break;
				}
			}
			
			if( !skip)
				str_buf.append(path_el + delimiter);
		}
		
		// Drops the delimiter appended after the last kept entry. If every entry was removed, the
		// result is an empty string.
		int len = str_buf.length();
		if( len > 0)
			str_buf.deleteCharAt(len - 1);
		
		return str_buf.toString();
	}
	
	    
}
