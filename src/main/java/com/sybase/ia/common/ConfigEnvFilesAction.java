/*
 * Keeps settings for one environment variable in script files under the install directory: a .bat
 * file on Windows, .sh and .csh files elsewhere, and a .env file on every platform. install reads
 * the plug-in settings and checks the target OS. It then lets createShellFiles set, unset, prepend
 * to or append to the variable in each file. On success it turns the action into its inverse and
 * writes six settings to the installer's log stream. uninstall reads those records back in the
 * same order and, when undo was requested, runs createShellFiles again with the inverse action so
 * the lines added at install are taken out. All methods share the action, variable and file
 * fields, so these must be filled before createShellFiles runs.
 */
package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.OSInfo;
import com.sybase.ia.OSUtil;
import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.Util;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

// This class is used by product InstallAnywhere
// It creates/update/remove SYBASE.sh, SYBASE.csh, SYBASE.bat and SYBASE.env
public class ConfigEnvFilesAction extends CustomCodeAction implements OSInfo
{
	/**
	 * Accepted values of $CFG_ENV_FILE_ACTION$, matched without regard to case; each UN form is
	 * the inverse that install records for uninstall.
	 */
	private static final String [] VALID_ACTIONS = 
	{
	    "SET",
	    "UNSET",
	    "PREPEND",
	    "APPEND",
	    "UNPREPEND",
	    "UNAPPEND"
	};
	
	// The index in this list is the OS code passed to OSUtil.isOperatingSystemOk()
	private static final String [] VALID_OS = 
	{
		"WINDOWS",
		"WINNT",
		"WIN95",
		"UNIX",
		"SOLARIS",
		"HPUX",
		"AIX",
		"DIGITAL_UNIX",
		"ANY",
		"WIN2K",
		"LINUX", 
		"IRIX"
	};
	
	/**
	 * File-type codes that select the syntax in generateShellCommand, removeSetCommand and
	 * createShellFileHeader; ENV is only ever passed to removeSetCommand.
	 */
	private static final int SH  = 1;
	private static final int CSH = 2;
	private static final int DOS = 3;
	private static final int ENV = 4;
     
    /**
     * Characters that quoteCSHValue prefixes with a backslash so csh reads them literally inside a
     * setenv value; each appears once, so a character is escaped at most once.
     */
    private static final char [] CSH_META = 
    {
        ' ', '\t', '\r',                                            //white space
        '*', '[', ']', '?', '~',                                    //filename pattern 
        '<', '>', '&', '|', ';', '(', ')',                          //command syntax
        '\\', '\'', '"', '`',                                       //quoting
        '{', '}',                                                   //history syntax
        '$'                                                         // variable
    };    
  
	/**
	 * Platform list separator (':' on Unix, ';' on Windows) placed between the new value and the
	 * reference to the existing value in prepend and append lines.
	 */
	private static final String pathSeparator = File.pathSeparator;
    private static final String fileSeparator = File.separator;
    /**
     * Used both to build each generated line and to rejoin lines in readFile, so searched text and
     * file text share the same line endings.
     */
    private static String lineSeparator = System.getProperty("line.separator");

	/**
	 * Base name of the script files; .bat, .sh, .csh or .env is added to it.
	 */
	private String configFile = "SYBASE";
	/**
	 * Current operation; install replaces it with its inverse after a successful run, and
	 * uninstall reloads it from the log.
	 */
	private String action = "SET";
	
	private String variableName = "";
	private String variableValue = "";
	
	private String os = "ANY";
	/**
	 * OS code handed to OSUtil.isOperatingSystemOk; validateOS sets it to the matching index in
	 * VALID_OS.
	 */
	private int intOS = ANY;
    /**
     * uninstall only changes files when this equals "true" ignoring case.
     */
    private String undoUninstall = "TRUE";
	
    /**
     * Directory holding the script files; it is also substituted for %(SYBASE) in values.
     */
    private String rootInstallDirectory;
    
	/**
	 * Created in initProperies or uninstall, so every method that logs depends on one of them
	 * having run first.
	 */
	private IALog iaLog = null;
    
    
    /**
     * Stops without touching files if the settings are incomplete or the OS does not match;
     * otherwise applies the action and records what is needed to reverse it.
     */
    public void install(InstallerProxy ip) throws InstallException
	{
        if( ! initProperies(ip) )
        {
            return;
        }
                
        // check OS, return if not ok to process
        if( ! OSUtil.isOperatingSystemOk(intOS))
        {
            return;
        }

        
        if ( createShellFiles() )
        {
            // Swapping to the inverse lets uninstall regenerate the same command text, because
            // generateShellCommand and generateEnvLine build identical lines for an action and its
            // UN form, and so find and delete it.
            if ( action.equalsIgnoreCase( "SET" ) )
			{
				action = "UNSET";
			}
			else if ( action.equalsIgnoreCase( "APPEND" ) )
			{
				action = "UNAPPEND";
			}
			else if ( action.equalsIgnoreCase( "PREPEND" ) )
			{
				action = "UNPREPEND";
			}
            else if ( action.equalsIgnoreCase( "UNSET" ) || action.equalsIgnoreCase( "UNPREPEND" ) || action.equalsIgnoreCase( "UNAPPEND" ) )
            {
                return;
            }
            
            try
            {
            	// Each record gets a "#" in front so even an empty value gives a string that
            	// uninstall can strip with substring(1); the order must match the reads in
            	// uninstall.
            	DataOutput outdata = ip.getLogOutput();

            	outdata.writeUTF("#" + configFile );
				outdata.writeUTF("#" + os );
				outdata.writeUTF("#" + action );
				outdata.writeUTF("#" + variableName );
				outdata.writeUTF("#" + variableValue );
				outdata.writeUTF("#" + undoUninstall );
            }
            catch(Exception ex)
            {
                iaLog.log( 97, ex.toString() );
            }           
        }
        else
        {
            iaLog.log( -2, "ConfigEnvFilesAction.install() - Failed to create shell file." );
        }        
	}
    
	
	public void uninstall(UninstallerProxy up) throws InstallException
	{
        // Created without a CustomError service, unlike in initProperies; it must exist before the
        // logging below.
        iaLog = new IALog();
		rootInstallDirectory = up.substitute("$USER_INSTALL_DIR$");
        
        try
        {
            DataInput indata = up.getLogInput();
            
            // Read in the order install wrote them; substring(1) drops the "#" marker.
            configFile =        indata.readUTF().substring(1);
            os =                indata.readUTF().substring(1);
            action =            indata.readUTF().substring(1);
            variableName =      indata.readUTF().substring(1);
            variableValue =     indata.readUTF().substring(1);
            undoUninstall =     indata.readUTF().substring(1);
            
            // Restores intOS from the logged OS name; the result is not checked, so an unknown
            // name leaves intOS at its previous value.
            validateOS(os);
                                    
            iaLog.log( -2, "ConfigEnvFilesAction.uninstall() - rootInstallDirectory = " + rootInstallDirectory );
            iaLog.log( -2, "ConfigEnvFilesAction.uninstall() - configFile    = " + configFile );
            iaLog.log( -2, "ConfigEnvFilesAction.uninstall() - os            = " + os );
            iaLog.log( -2, "ConfigEnvFilesAction.uninstall() - action        = " + action );
            iaLog.log( -2, "ConfigEnvFilesAction.uninstall() - variableName  = " + variableName );
            iaLog.log( -2, "ConfigEnvFilesAction.uninstall() - variableValue = " + variableValue );
            iaLog.log( -2, "ConfigEnvFilesAction.uninstall() - undoUninstall = " + undoUninstall );            
        }
        catch(Exception ex)
        {
            // Any failure while reading or logging the records ends uninstall without changing
            // files.
            iaLog.log( -2, "ConfigEnvFilesAction.install() - Cannot read DataInput.  No uninstall action." );
            return;
        }
        
        // check OS, return if not ok to process
        if( ! OSUtil.isOperatingSystemOk(intOS))
        {
            return;
        }
        
        //perfrom uninstall action according to setting
        if ( undoUninstall.equalsIgnoreCase("true") && isValidAction(action) )
        {
            createShellFiles();
        }
    }
    
            
	public String getInstallStatusMessage()
	{
        return  CommonResourceGetter.getString( "config_env_file_install_status" );
	}

	
	public String getUninstallStatusMessage()
	{
		return CommonResourceGetter.getString( "config_env_file_uninstall_status" );
	}
    

    /**
     * Applies action to each script file for this platform and then to the .env file, returning
     * false if any step failed. Steps are joined with the non-short-circuit &, so later files are
     * still processed after an earlier failure. For each file, SET and UNSET first strip any
     * earlier assignment and SET then appends the new one. PREPEND and APPEND append the command
     * only if its exact text is absent. UNPREPEND and UNAPPEND delete every copy of that text only
     * if it is present.
     */
    boolean createShellFiles() 
    {   
        final String METHOD = "ConfigEnvFilesAction.createShellFiles()";
		String shellFile = "";
		String shellCmd = "";
		String shellPtr = "";
		String tempCmd = "";
		boolean isOK = true;

        try
        {
            // The platform is chosen here from the os.name property, while the file helpers use
            // OSUtil.isOperatingSystemOk(WINDOWS) to decide on case-insensitive matching.
            if (System.getProperty("os.name").startsWith("Windows"))
			{
				
				shellFile = rootInstallDirectory + fileSeparator + configFile + ".bat";
					
				// addQuotes has no effect for DOS. Slashes become backslashes and doubled
				// backslashes are collapsed, so a value C:/sybase//bin ends up as C:\sybase\bin.
				shellCmd = generateShellCommand( DOS, false );
				shellCmd = shellCmd.replace( '/', '\\' );
				shellCmd = replaceDoubleChar( shellCmd, "\\" );
				
				iaLog.log( -2, METHOD + " - Modify " + shellFile );
				// Writes a comment header only when the file does not yet exist.
				isOK = isOK & createShellFileHeader(DOS, shellFile);
				if ( action.equalsIgnoreCase( "SET" ) || action.equalsIgnoreCase( "UNSET" ) )
				{	
                    // remove all "set var=" command
					isOK = isOK & removeSetCommand( DOS, shellFile );			
					if ( action.equalsIgnoreCase("SET") )
					{
						isOK = isOK & appendFile( shellFile, shellCmd );
					}
				}
				else if ( isStringInFile( shellFile, shellCmd ) )
				{
					if ( action.equalsIgnoreCase( "PREPEND" ) || action.equalsIgnoreCase( "APPEND" ) )
					{
						iaLog.log( -2, METHOD + " - Skip" );
						iaLog.log( -2, "     action       =" + action );
						iaLog.log( -2, "     variableName =" + variableName );
						iaLog.log( -2, "     variableValue=" + variableValue );
						iaLog.log( -2, "because value is already in " + shellFile );
					}
					else
					{
						isOK = isOK & removeMatchingCommand( shellFile, shellCmd );
					}
				}
				else
				{
					if ( action.equalsIgnoreCase( "PREPEND" ) || action.equalsIgnoreCase( "APPEND" ) )
					{
						isOK = isOK & appendFile( shellFile, shellCmd );
					}
					else
					{
						iaLog.log( -2, METHOD + " - Skip" );
						iaLog.log( -2, "     action       =" + action );
						iaLog.log( -2, "     variableName =" + variableName );
						iaLog.log( -2, "     variableValue=" + variableValue );
						iaLog.log( -2, "because value not in " + shellFile );
					}
				}
			}
			else
			{
				// First handle .sh file, and make it executable
				
				shellFile = rootInstallDirectory + fileSeparator + configFile + ".sh";	
				// Collapses each pair of slashes to one, so /opt//sybase becomes /opt/sybase.
				shellCmd  = generateShellCommand( SH );
				shellCmd = replaceDoubleChar(shellCmd, "/");				
				
				iaLog.log( -2, METHOD + " - Modify " + shellFile );
				isOK = isOK & createShellFileHeader(SH, shellFile);
				if ( action.equalsIgnoreCase("SET") || action.equalsIgnoreCase("UNSET") )
				{
                    // remove all set var= command
					isOK = isOK & removeSetCommand(SH, shellFile);
					
					if ( action.equalsIgnoreCase("SET") )
					{					
						isOK = isOK & appendFile( shellFile, shellCmd );
					}
				}
				else if ( isStringInFile(shellFile, shellCmd) )
				{
					if ( action.equalsIgnoreCase("PREPEND") || action.equalsIgnoreCase("APPEND") )
					{
						iaLog.log( -2, METHOD + " - Skip" );
						iaLog.log( -2, "     action       =" + action );
						iaLog.log( -2, "     variableName =" + variableName );
						iaLog.log( -2, "     variableValue=" + variableValue );
						iaLog.log( -2, "because value is already in " +  shellFile );
					}
					else
					{
                        //unPrepend, unAppend
						isOK = isOK & removeMatchingCommand(shellFile, shellCmd);
					}
				}
				else
				{
					if ( action.equalsIgnoreCase("PREPEND") || action.equalsIgnoreCase("APPEND") )
					{
						isOK = isOK & appendFile(shellFile, shellCmd);
					}
					else
					{
						//unPrepend, unAppend
						iaLog.log( -2, METHOD + " - Skip" );
						iaLog.log( -2, "     action       =" + action );
						iaLog.log( -2, "     variableName =" + variableName );
						iaLog.log( -2, "     variableValue=" + variableValue );
						iaLog.log( -2, "because value not in " + shellFile );
					}
				}
				
				// 755 so the script can be executed as well as read.
				SybaseFileUtil.setFilePermission( shellFile, "755" );	
                
                // And then handle the .csh file
                				
				shellFile = rootInstallDirectory + fileSeparator + configFile + ".csh";
				
				// csh commands may exist with the variable reference in double quotes (shellCmd)
				// or bare (tempCmd); both forms are searched for and, for an undo, both are
				// removed.
				shellCmd  = generateShellCommand( CSH );
				
				tempCmd = generateShellCommand( CSH, false );
				tempCmd = replaceDoubleChar(tempCmd, "/");
				
				shellCmd = replaceDoubleChar(shellCmd, "/");
				iaLog.log(-2,  METHOD + " - Modify " + shellFile );				
				
				isOK = isOK & createShellFileHeader(CSH, shellFile);

				
				if ( action.equalsIgnoreCase("SET") || action.equalsIgnoreCase("UNSET") )
				{
                    // remove all setenv var command
					isOK = isOK & removeSetCommand(CSH, shellFile);
					
					if ( action.equalsIgnoreCase("SET") )
					{
						isOK = isOK & appendFile(shellFile, shellCmd);
					}
				}
				else if ( isStringInFile(shellFile, shellCmd) || isStringInFile(shellFile, tempCmd) )
				{
					if ( action.equalsIgnoreCase("PREPEND") || action.equalsIgnoreCase("APPEND") )
					{
						iaLog.log( -2, METHOD + " - Skip" );
						iaLog.log( -2, "     action       =" + action );
						iaLog.log( -2, "     variableName =" + variableName );
						iaLog.log( -2, "     variableValue=" + variableValue );
						iaLog.log( -2, "because value is already in " + shellFile );
					}
					else
					{
                        //unPrepend, unAppend
						isOK = isOK & removeMatchingCommand(shellFile, shellCmd);
						isOK = isOK & removeMatchingCommand(shellFile, tempCmd);
					}
				}
				else
				{
					if ( action.equalsIgnoreCase("PREPEND") || action.equalsIgnoreCase("APPEND") )
					{
						isOK = isOK & appendFile(shellFile, shellCmd);
					}
					else
					{
                        //unPrepend, unAppend
						iaLog.log( -2, METHOD + " - Skip" );
						iaLog.log( -2, "     action       =" + action );
						iaLog.log( -2, "     variableName =" + variableName );
						iaLog.log( -2, "     variableValue=" + variableValue );
						iaLog.log( -2, "because value not in " + shellFile );
					}
				}
				SybaseFileUtil.setFilePermission(shellFile, "755");
			}
			
			// The .env file is handled on every platform, gets no header, and holds a plain
			// NAME=value line instead of a shell command.
			shellFile = rootInstallDirectory + fileSeparator + configFile + ".env";	
			shellPtr = generateEnvLine();
			
			iaLog.log(-2,  METHOD + " - Modify " + shellFile );
				
			// For SET, removeSetCommand rewrites the .env file and so creates it if missing,
			// before the new line is appended.
			if ( action.equalsIgnoreCase("SET") || action.equalsIgnoreCase("UNSET") )
			{
                // remove all var= command
				isOK = isOK & removeSetCommand(ENV, shellFile);


				if ( action.equalsIgnoreCase( "SET" ) )
				{
					isOK = isOK & appendFile( shellFile, shellPtr );
				}
			}
			else if ( isStringInFile(shellFile, shellPtr) )
			{
				if ( action.equalsIgnoreCase("PREPEND") || action.equalsIgnoreCase("APPEND") )
				{
					iaLog.log( -2, METHOD + " - Skip" );
					iaLog.log( -2, "     action       =" + action );
					iaLog.log( -2, "     variableName =" + variableName );
					iaLog.log( -2, "     variableValue=" + variableValue );
					iaLog.log( -2, "because value is already in " + shellFile );
				}
				else
				{
                    //unPrepend, unAppend
					isOK = isOK & removeMatchingCommand(shellFile, shellPtr);
				}
			}
			else
			{
				if ( action.equalsIgnoreCase("PREPEND") || action.equalsIgnoreCase("APPEND") )
				{
					isOK = isOK & appendFile(shellFile, shellPtr);
				}
				else
				{
                    //unPrepend, unAppend
					iaLog.log( -2, METHOD + " - Skip" );
					iaLog.log( -2, "     action       =" + action );
					iaLog.log( -2, "     variableName =" + variableName );
					iaLog.log( -2, "     variableValue=" + variableValue );
					iaLog.log( -2, "because value not in " + shellFile );
				}
			}
			// 644 leaves the .env file readable but not executable.
			SybaseFileUtil.setFilePermission(shellFile, "644");
		}
        catch(Exception ex)
		{
			isOK = false;
            iaLog.log( 97, ex.toString() );
		}
		return isOK;
	}
	
	/**
	 * Expands the %(SYBASE), %(LOCALE), %(DATE) and %(HOST) tokens. Each pass replaces the first
	 * occurrence of each token, and passes repeat until one changes nothing, so repeated tokens
	 * are all replaced. With install directory /opt/sybase, %(SYBASE)/bin:%(SYBASE)/lib becomes
	 * /opt/sybase/bin:/opt/sybase/lib after two passes, and a third pass sees no change.
	 */
	private String doSubstitutions( String incoming )
	{
		String returnVal = incoming;
		String returnValOld = "";
		
		Locale locale = Locale.getDefault();
		String currentLocale = locale.toString();
		
		// Date and host are read once, so every token in one call gets the same values.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMMMM-yyyy, HH:mm:ss a");
		Date date = new Date();
		
		String computername = Util.getThisHostName();
		

		while ( !returnVal.equals(returnValOld) )
		{
			returnValOld = returnVal;
			
			// The 9 and 7 added below are the lengths of the token being cut out.
			int sybStart = returnVal.indexOf("%(SYBASE)");
			if (sybStart != -1)
			{
				returnVal = returnVal.substring(0, sybStart) + this.rootInstallDirectory
						+ returnVal.substring(sybStart + 9);
			}
			int locStart = returnVal.indexOf("%(LOCALE)");
			if (locStart != -1)
			{
				returnVal = returnVal.substring(0, locStart) + currentLocale
						+ returnVal.substring(locStart + 9);
			}
			int dateStart = returnVal.indexOf("%(DATE)");
			if (dateStart != -1)
			{
				returnVal = returnVal.substring(0, dateStart) + sdf.format(date)
						+ returnVal.substring(dateStart + 7);
			}
			int hostStart = returnVal.indexOf("%(HOST)");
			if (hostStart != -1)
			{
				returnVal = returnVal.substring(0, hostStart) + computername
						+ returnVal.substring(hostStart + 7);
			}
		}
		// At loop exit returnValOld equals returnVal, the fully expanded text.
		return returnValOld;
	}
    
	/**
	 * Loads the plug-in settings from installer variables into the fields. It logs and returns
	 * false when the variable name is empty, the action is not in VALID_ACTIONS or the OS is not
	 * in VALID_OS. It must run before createShellFiles at install, since it also sets
	 * rootInstallDirectory, intOS and the logger.
	 */
	private boolean initProperies( IAProxy proxy )
	{
		final String METHOD = "ConfigEnvFilesAction.initProperies()";

		iaLog = new IALog((CustomError)proxy.getService(CustomError.class));
		
		boolean isOk = true;
        
        rootInstallDirectory = proxy.substitute("$USER_INSTALL_DIR$");
        
		configFile = proxy.substitute("$CFG_ENV_FILE_NAME$");
		// An empty file name falls back to the default base name.
		if ( configFile.length() == 0 )  
		{
			configFile = "SYBASE"; 
		}
		variableName = proxy.substitute("$CFG_ENV_FILE_VAR_NAME$");
		
		if (variableName.length() == 0)
        {
            iaLog.log( 97, "$CFG_ENV_FILE_VAR_NAME$ is not set for ConfigEnvFilesAction plug-in." );
			return false;
        }
		
		variableValue = proxy.substitute("$CFG_ENV_FILE_VAR_VALUE$");
		undoUninstall = proxy.substitute("$CFG_ENV_FILE_UNSET_UNINSTALL$");
		// Any text other than "true" in any case is normalised to "FALSE".
		if ( !undoUninstall.equalsIgnoreCase("true") )
		{
			undoUninstall = "FALSE";
		}
		action = proxy.substitute("$CFG_ENV_FILE_ACTION$");
		if (!isValidAction(action))
        {
            iaLog.log( 97, "ConfigEnvFilesAction plug-in has incorrect property value $CFG_ENV_FILE_ACTION$=" + action );
			return false;
        }
		os = proxy.substitute("$CFG_ENV_FILE_OS$");
		
		// validateOS also stores the matching index into intOS.
		if(!validateOS(os))
		{
            iaLog.log( 97, "ConfigEnvFilesAction plug-in has incorrect property value $CFG_ENV_FILE_OS$=" + os );
			return false;
		}
        
        iaLog.log( -2, METHOD + " - rootInstallDirectory = " + rootInstallDirectory );
        iaLog.log( -2, METHOD + " - configFile    = " + configFile );
        iaLog.log( -2, METHOD + " - os            = " + os );
        iaLog.log( -2, METHOD + " - action        = " + action );
        iaLog.log( -2, METHOD + " - variableName  = " + variableName );
        iaLog.log( -2, METHOD + " - variableValue = " + variableValue );
        iaLog.log( -2, METHOD + " - undoUninstall = " + undoUninstall );
		return isOk;
	}
	
	/**
	 * Builds the NAME=value line for the .env file with tokens expanded; the UN actions produce
	 * the same text as their counterparts, so the line written at install can be found again.
	 * PREPEND of PATH with /opt/bin on Unix gives PATH=/opt/bin:$PATH plus a line separator.
	 */
	private String generateEnvLine()
	{
		String returnStr = "";
		String varAlasValue = "";
		
		// The existing value is referenced as %NAME% on Windows and $NAME elsewhere.
		if (System.getProperty("os.name").startsWith("Windows"))
		{
			varAlasValue = "%" + variableName + "%";
		}
		else
		{
			varAlasValue = "$" + variableName;
		}
		
		if ( action.equalsIgnoreCase("SET") || action.equalsIgnoreCase("UNSET") )
		{
			returnStr = variableName + "=" + variableValue + lineSeparator;
		}
		else if ( action.equalsIgnoreCase("PREPEND") || action.equalsIgnoreCase("UNPREPEND"))
		{
			returnStr = variableName + "=" + variableValue + pathSeparator + varAlasValue + lineSeparator;
		}
		else if ( action.equalsIgnoreCase("APPEND") || action.equalsIgnoreCase("UNAPPEND") )
		{
			returnStr = variableName + "=" + varAlasValue + pathSeparator + variableValue + lineSeparator;
		}
        return doSubstitutions(returnStr);
	}
	
	/**
	 * Always requests quotes; only the CSH form reads the flag.
	 */
	private String generateShellCommand( int file )
	{
		return generateShellCommand( file, true );
	}
    
	// For csh, addQuotes selects whether the variable reference is wrapped in double quotes
	private String generateShellCommand( int file, boolean addQuotes )
	{
		// Each shell type fills in these parts and the action decides how they are joined; parts a
		// type does not use stay empty, so only SH gets an export line and only CSH gets the
		// guard.
		String setCommand = "";
		String setVar = "";
		String setExport = "";
		String setVarAlias = "";
		String ifStmt = "";
		String returnStr = "";
		String setValue = "";

		if ( file == SH )
		{
			// SET of SYBASE_HOME to /opt/sybase gives SYBASE_HOME="/opt/sybase" and then export
			// SYBASE_HOME, each ending in a line separator.
			setValue = quoteSHValue(doSubstitutions(this.variableValue));
			setVarAlias = "$" + variableName;
			setVar = variableName + "=";
			setExport = "export " + variableName + lineSeparator;
			
		}
		else if ( file == CSH )
		{
			setValue = quoteCSHValue(doSubstitutions(this.variableValue));
			
			if ( addQuotes )
			{
				setVarAlias = "\"$" + variableName + "\"";
			}
			else
			{
				setVarAlias = "$" + variableName;
			}
			
			setCommand = "setenv " + variableName;
			setVar = " ";
			// Guard that defines the variable as empty when it is unset, because csh reports an
			// error for a reference to an undefined variable in the setenv that follows; it is
			// used only for prepend and append.
			ifStmt = "if ( $?" + variableName + " == \"0\" ) then" + lineSeparator
					  + "    " + setCommand +  " \"\"" + lineSeparator
					  + "endif" + lineSeparator;
		}
		else if ( file == DOS )
		{
			// APPEND of PATH with C:\bin gives set PATH=%PATH%;C:\bin.
			setValue = quoteDOSValue(doSubstitutions(this.variableValue));
			setVarAlias = "%" + variableName + "%";
			setCommand = "set " + variableName;
			setVar = "=";
		}

		// SET and UNSET, PREPEND and UNPREPEND, APPEND and UNAPPEND build identical text, which is
		// how an undo finds the line its forward action wrote.
		if ( action.equalsIgnoreCase("SET") || action.equalsIgnoreCase("UNSET") )
		{
			returnStr = setCommand + setVar + setValue + lineSeparator + setExport;
		}
		else if ( action.equalsIgnoreCase("PREPEND") || action.equalsIgnoreCase("UNPREPEND"))
		{
			returnStr = ifStmt + setCommand + setVar + setValue + pathSeparator
					  + setVarAlias + lineSeparator + setExport;
		}
		else if ( action.equalsIgnoreCase("APPEND") || action.equalsIgnoreCase("UNAPPEND") )
		{
			returnStr = ifStmt + setCommand + setVar + setVarAlias + pathSeparator
					  + setValue + lineSeparator + setExport;
		}
		return returnStr;
	}
	
	/**
	 * Removes earlier assignments of the variable from one file and rewrites the whole file. In
	 * the first pass, a regular expression for the type's assignment line removes every match. In
	 * the second pass, the last remaining plain command prefix is found and the content is cut off
	 * there, dropping it and everything after it. The file is written even when nothing changed,
	 * which creates it if it was missing.
	 */
	private boolean removeSetCommand(int file, String shellFile)
	{
		final String METHOD = "ConfigEnvFilesAction.removeSetCommand()";
		String setCmdExp = "";
		boolean retVal = true;
		
		String fileContent = readFile( shellFile );
		
		if ( file == CSH )
		{
			setCmdExp = "setenv " + variableName + " .*" + lineSeparator;
		}
		else if ( file == SH )
		{
			// The SH expression spans the assignment and the export line after it, the pair that
			// generateShellCommand writes.
			setCmdExp = "" + variableName + "=.*" + lineSeparator + "export " + variableName + lineSeparator;
		}
		else if (file == ENV )
		{
			// Anchored at a line start, so "PATH" does not match the tail of "LD_LIBRARY_PATH".
			setCmdExp = "(?<![^" + lineSeparator + "])" + variableName + "=.*" + lineSeparator;
		}
		else
		{
			setCmdExp = "set " + variableName + "=.*" + lineSeparator;
		}

        // On Windows, make the expression case-insensitive
        if( OSUtil.isOperatingSystemOk(WINDOWS) )
        {
            // Each letter becomes a bracket class holding its lower and upper case, so set path=
            // also matches SET PATH=.
            StringBuffer sb = new StringBuffer();
            char [] data = setCmdExp.toCharArray();
            for(int x = 0; x < data.length; ++x)
            {
                if( Character.isLetter(data[x]) )
                {
                    sb.append("[" + Character.toLowerCase(data[x]) + "," + Character.toUpperCase(data[x]) + "]");
                }
                else
                {
                    sb.append(data[x]);
                }
            }
                
            setCmdExp = sb.toString();
        }             
		iaLog.log( -2, METHOD + " - setCmdExp=" + setCmdExp);		
		
        // Try replaceAll                
        String fileContentOld = fileContent;
		// replaceAll treats setCmdExp as a regular expression and removes every match, not just
		// the first.
		String fileContentNew = fileContent.replaceAll(setCmdExp, "");
        if( ! fileContentOld.equals(fileContentNew) )
        {
            iaLog.log( -2, METHOD + " - replace made in fileContent.replaceAll()" );
            fileContent = fileContentNew;
        }
        
		if ( file == CSH )
		{
			setCmdExp = "setenv " + variableName + " ";
		}
		else if (file == SH)
		{
			setCmdExp = variableName + "=.*" + lineSeparator + "export " + variableName;
		}
		else if (file == ENV)
		{
			// Both this and the text below get a line separator in front, so only a line start matches.
			setCmdExp = lineSeparator + variableName + "=";
		}
		else
		{
			setCmdExp = "set " + variableName + "=";
		}
        
        // For ENV on non-Windows systems, a separator is put in front so a name at the very start
        // of the file still matches; the prefix has the separator's length, so the index found is
        // where the name starts in fileContent.
        String fileContentTemp = (file == ENV ? lineSeparator : "") + fileContent;
        
        // For windows, we must do equalIgnoreCase
        if( OSUtil.isOperatingSystemOk(WINDOWS) )
        {
            // This just helps to find the command, fileContent is not updated with this.  ONLY used for lastIndexOf() directly below
            setCmdExp = setCmdExp.toLowerCase();
            fileContentTemp = fileContent.toLowerCase();
        }
        
		int index = -1;
		iaLog.log( -2, METHOD + " - setCmdExp=" + setCmdExp );
		if ( (index = fileContentTemp.lastIndexOf(setCmdExp)) >= 0)
		{
			 fileContent =  fileContent.substring(0, index);
             iaLog.log( -2, METHOD + " - replace made in fileContent.substring()" );
		}

		FileWriter fw = null;
		BufferedWriter bw = null;

		try
		{
			iaLog.log( -2, METHOD + " - Removing command from " + shellFile + ":" + lineSeparator + setCmdExp );

			// FileWriter without the append flag truncates, so the file ends up holding exactly
			// fileContent.
			fw = new FileWriter(shellFile);
			bw = new BufferedWriter(fw);
			bw.write(fileContent);
			bw.flush();

			bw.close();
			bw = null;
			
			fw.close();
			fw = null;
		}
		catch(Exception ex)
		{
            iaLog.log( 97, ex.toString() );
            retVal = false;
		}
		finally
		{
			try
			{
				if ( bw != null )  bw.close();
			}
			catch(Throwable t) {}

			try
			{
				if ( fw != null )  fw.close();
			}
			catch(Throwable t) {}
		}
		return retVal;
	}
	
	/**
	 * Deletes every copy of searchString, a whole generated command that may span several lines,
	 * and writes the file only when something was removed, so a missing file is not created.
	 */
	private boolean removeMatchingCommand(String shellFile, String searchString)
	{
		final String METHOD = "ConfigEnvFilesAction.removeMatchingCommand()";
		boolean retVal = true;
		String updatedFileContent = "";
		String fileContent = readFile( shellFile );
		updatedFileContent = removeSubstring( fileContent,  searchString );
		
        // If no changes sent, return true, no need to continue
		if ( fileContent.equals( updatedFileContent ) )
		{
			return retVal;
		}
		
		FileWriter fw = null;
		BufferedWriter bw = null;

		try
		{
			iaLog.log( -2, METHOD + " - Removing command from " + shellFile + ":" + lineSeparator + searchString );

			fw = new FileWriter( shellFile );
			bw = new BufferedWriter( fw );
			bw.write( updatedFileContent );
			bw.flush();

			bw.close();
			bw = null;
			
			fw.close();
			fw = null;
		}
		catch(Exception ex)
		{
            iaLog.log( 97, ex.toString() );
			retVal = false;
		}
		finally
		{
			try
			{
				if ( bw != null )  bw.close();
			}
			catch(Throwable t) {}

			try
			{
				if ( fw != null )  fw.close();
			}
			catch(Throwable t) {}
		}
		return retVal;
	}
	
	/**
	 * Wraps the value in double quotes and leaves its characters as they are, so sh still expands
	 * $ and backquotes inside it; /opt/my dir becomes "/opt/my dir" with the quotes included.
	 */
	private String quoteSHValue(String input)
	{
	    StringBuffer returnValue = new StringBuffer(input);
	    //First the left double quote
	    returnValue.insert(0, '\"');
	    // And now the right double quote
	    returnValue.append('\"');
	    return returnValue.toString();
	}
	  
	/**
	 * Puts a backslash before each CSH_META character; the i++ moves past the inserted backslash
	 * so it is not escaped again. For example a b$c becomes a\ b\$c.
	 */
	private String quoteCSHValue(String input)
	{
		StringBuffer returnValue = new StringBuffer(input);
		for (int i=0; i < returnValue.length(); i++)
		{
			for (int j=0; j < CSH_META.length; j++)
			{
				if (returnValue.charAt(i) == CSH_META[j])
				{
					returnValue.insert(i, '\\');
					i++;
				}
			}
		}
		return returnValue.toString();
	}
	
	/**
	 * Doubles each % and puts ^ before each of ^ & | " < >, the escapes cmd uses in a set line;
	 * 50%&x becomes 50%%^&x.
	 */
	private String quoteDOSValue(String input)
	{
		StringBuffer returnValue = new StringBuffer(input);
		char [] DOS_CHARS =	{	'^', '&', '|', '"', '<', '>'};
		//handle the special charaters
		for (int i=0; i < returnValue.length(); i++)
		{
			if (returnValue.charAt(i) == '%')
			{
				returnValue.insert(i, '%');
				i++;
			}
			for (int j=0; j < DOS_CHARS.length; j++)
			{
				
				if (returnValue.charAt(i) == DOS_CHARS[j])
				{
					returnValue.insert(i, '^');
					i++;
				}
			}
		}
		return returnValue.toString();
	}
	
	/**
	 * Collapses each adjacent pair of compareString into one, taking tokens two at a time: with
	 * "/", a//b becomes a/b and a///b becomes a//b. StringTokenizer treats the delimiter as a set
	 * of single characters; callers here pass one character.
	 */
	public static String replaceDoubleChar( String buffer, String compareString )
	{
		StringBuffer returnVal = new StringBuffer();
		StringTokenizer st = new StringTokenizer(buffer, compareString, true);
		while (st.hasMoreTokens())
		{
			String token1 = st.nextToken();
			if ( token1.equals(compareString) && st.hasMoreTokens() )
			{
				String token2 = st.nextToken();
				if ( token2.equals(compareString) )
				{
					returnVal.append(token1);
				}
				else
				{
					returnVal.append(token1 + token2);
				}
			}
			else
			{
				returnVal.append(token1);
			}
		}
		return returnVal.toString();
	}
    
	/**
	 * Returns the file's text with every line ending replaced by lineSeparator, including one
	 * after the last line. It returns an empty string when the file does not exist and whatever
	 * was read so far after an I/O error.
	 */
	private static String readFile( String fileName )
	{
		FileReader fr = null;
		BufferedReader br = null;

		StringBuffer buffer = new StringBuffer("");
		String line = "";

		try
		{
			if( (new File(fileName)).exists() )
            {
				fr = new FileReader(fileName);
				br = new BufferedReader(fr);

				while((line = br.readLine()) != null)
				{
					buffer.append(line + lineSeparator);
				}
				br.close();
				br = null;

				fr.close();
				fr = null;
			} 
		}
		catch(IOException iox)
		{
			System.err.println(iox.toString());
		}
		
		finally
		{
			try
			{
				if (br != null)  br.close();
			}
			catch(Throwable t) {}

			try
			{
				if (fr != null)  fr.close();
			}
			catch(Throwable t) {}
		}
		return buffer.toString();
	}
    
	/**
	 * Appends text to the end of the file, creating it if absent; the text already carries its own
	 * line endings. Logs any write failure and returns false.
	 */
	private boolean appendFile( String fileName, String lineToAppend )
	{
		final String METHOD = "ConfigEnvFilesAction.appendFile()";
        boolean retVal = true;
		FileWriter fw = null;
		BufferedWriter bw = null;

		try
		{
            // Header lines are not logged
            if (!lineToAppend.startsWith("#") && !lineToAppend.startsWith("REM"))
            {
                iaLog.log( -2, METHOD + " - Appending command to " + fileName + ":" + lineSeparator + lineToAppend );
            }

			fw = new FileWriter( fileName, true );
			bw = new BufferedWriter( fw );

			bw.write( lineToAppend );

			bw.flush();
			bw.close();
			bw = null;
			
			fw.close();
			fw = null;
		}
		catch(Exception ex)
		{
            iaLog.log( 97, ex.toString() );
            retVal = false;
		}
		finally
		{
			try
			{
				if (bw != null) bw.close();
			}
			catch(Throwable t) {}

			try
			{
				if (fw != null) fw.close();
			}
			catch(Throwable t) {}
		}
		return retVal;
	}
		
	/**
	 * Writes a three-line comment header only when no regular file exists at the path, so an
	 * existing file, even an empty one, is left as is. Returns false for file codes other than SH,
	 * CSH and DOS.
	 */
	private boolean createShellFileHeader( int file, String fileName )
	{
		String header = "";
		
		File f = new File(fileName);
		
		if (f.isFile() && f.length() >= 0)
		{
			return true;
		}
		
		if (file == DOS)
		{
			header = "REM" + lineSeparator
					+ "REM Sybase Product Environment variables" + lineSeparator
					+ "REM" + lineSeparator;
		}
		else if (file == SH || file == CSH) 
		{
			header = "#" + lineSeparator
					+ "# Sybase Product Environment variables" + lineSeparator
					+ "#" + lineSeparator;
		}
		else
		{
			return false;
		}
		return appendFile(fileName, header);
	}
	
	/**
	 * Reports whether theString occurs anywhere in the file, ignoring case on Windows; a missing
	 * file reads as empty, so a non-empty string is reported absent.
	 */
	private static boolean isStringInFile( String fileName, String theString ) 
	{
		String fileContent = readFile( fileName );
		
		if( OSUtil.isOperatingSystemOk(WINDOWS) )
        {
            if ( fileContent.toLowerCase().indexOf( theString.toLowerCase() ) != -1 )    
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            if ( fileContent.indexOf( theString ) != -1 )    
            {
                return true;
            }
            else
            {
                return false;
            }
        }
	}	
    
	/**
	 * Copies original while skipping every non-overlapping occurrence of searchString from left to
	 * right; on Windows the search runs on lower-cased copies while text is copied from the
	 * original. Removing "A\n" from "A\nB\nA\n" gives "B\n".
	 */
	private static String removeSubstring(String original, String searchString) 
	{
        String lowerOriginal = original;
        String lowerSearchString = searchString;
        
		if( OSUtil.isOperatingSystemOk(WINDOWS) )
        {
            lowerOriginal = original.toLowerCase();
            lowerSearchString = searchString.toLowerCase();
        }
        
		StringBuffer buffer = new StringBuffer();
		
		int originalLength = original.length();
		int searchStringLength = searchString.length();
		int start = 0;

		int index = 0;
		while(start < originalLength)
		{
			if( (index = lowerOriginal.indexOf(lowerSearchString,start)) == -1) 
			{
				//no occurrence
				buffer.append(original.substring(start));
				break;
			}
			
			buffer.append(original.substring(start,index));
			start = index + searchStringLength;
		}
		return buffer.toString();
	}
    
    
    /**
     * True when action equals one of VALID_ACTIONS ignoring case.
     */
    private boolean isValidAction(String action)
    {
        for(int x = 0; x < VALID_ACTIONS.length; ++x)
        {
            if( VALID_ACTIONS[x].equalsIgnoreCase(action) )
            {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Looks up the OS name ignoring case; on a match it stores the index in intOS and returns
	 * true, otherwise intOS is left unchanged.
	 */
	private boolean validateOS( String lowerCaseOS )
	{
		boolean returnVal = false;
		
		for(int x = 0; x < VALID_OS.length; ++x)
		{
			if ( VALID_OS[x].equalsIgnoreCase(lowerCaseOS) )
			{
				returnVal = true;
				intOS = x;
				break;
			}
		}
		return returnVal;	
	}
}
