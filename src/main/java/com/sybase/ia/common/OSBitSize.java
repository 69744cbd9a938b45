/*
 * Determines whether the operating system is 32- or 64-bit and stores "32" or "64" in the
 * installer variable $OS_BIT_SIZE$. install picks a probe by platform. On Windows it extracts and
 * loads a native library whose getOSBitSize gives the answer. On Linux it looks for 64-bit library
 * directories, and on AIX and HP-UX it runs getconf through execCommand and parses the trimmed
 * output. Unsupported platforms and failed probes leave the variable unset, and each outcome is
 * logged through the IALog that install creates first, which execCommand also relies on.
 */
package com.sybase.ia.common;

import com.sybase.ia.ExecProcess;
import com.sybase.ia.IALog;
import com.sybase.ia.OSInfo;
import com.sybase.ia.OSUtil;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.ResourceAccess;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

public class OSBitSize extends CustomCodeAction  {
	/**
	 * Created in install from the CustomError service; execCommand logs through it, so it must
	 * only run after install has set it.
	 */
	IALog Log = null;
	private static final String _file_separator = java.io.File.separator;
	
        /**
   	 * check OS bit size
   	 */
	public native boolean getOSBitSize();
    
	/**
	 * Copies a file by reading as many bytes as available() reports into one buffer and writing
	 * them out; returns true only if every step completed without an exception, closing any stream
	 * left open on failure.
	 */
	private static boolean copyFile(File inFile,File outFile) {
	      FileInputStream fis  = null;
	      FileOutputStream fos = null;
	      boolean copyStatus = false;
	 
		try {
             fis = new FileInputStream(inFile);
             int bytesize = fis.available();
             byte[] buf = new byte[bytesize];
             fis.read(buf, 0 , buf.length );
             fos = new FileOutputStream(outFile);
             fos.write(buf);
             fos.close();
             fos = null;
             fis.close();
             fis = null;
             copyStatus = true;
	 
		} catch ( Exception e ) {
             if ( fos != null ) {
                try {
                   fos.close();
                } catch ( Throwable t ) {
		}
             }
	 
             if ( fis != null ) {
                try {
                   fis.close();
                } catch (Throwable t) {
		} 
             }
		}
		return copyStatus;
	}  

	/**
	 * Extracts the named installer resource to a file, narrows its read, write and execute
	 * permissions to the owner only, and loads it into the JVM. Each permission pair first clears
	 * the bit for everyone, then sets it for the owner. Any Throwable, including a link error when
	 * the library does not suit the running JVM, yields false.
	 */
	private static boolean loadDLL(ResourceAccess ra, String resourceName) {
		boolean result = false;
								
		try {
			URL resourceUrl = ra.getResource(resourceName);
                        File resourceFile=ra.saveURLContentToFile(resourceUrl);
			resourceFile.setReadable(false,false);
			resourceFile.setReadable(true,true);
			resourceFile.setWritable(false,false);
			resourceFile.setWritable(true,true);
			resourceFile.setExecutable(false,false);
			resourceFile.setExecutable(true,true);
			System.load(resourceFile.getAbsolutePath());
			result = true;
		} catch (Throwable t) {
		}

		return result;
	}
	
	// installer
	public void install(InstallerProxy ip) throws InstallException {
		String bitSize = null;
		String command = null;

		// Setup logging file for debug
		CustomError error = (CustomError) ip.getService(CustomError.class);
		Log = new com.sybase.ia.IALog(error);

		// Only Windows, Linux, AIX and HP-UX are probed; on any other platform the variable stays
		// unset.
		if ( (!OSUtil.isOperatingSystemOk(OSInfo.WINDOWS)) 
			&& (!OSUtil.isOperatingSystemOk(OSInfo.LINUX))  
			&& (!OSUtil.isOperatingSystemOk(OSInfo.AIX))  
			&& (!OSUtil.isOperatingSystemOk(OSInfo.HPUX))  ) {
                        Log.log(-2, "OSBitSize : " +
                                CommonResourceGetter.getString("jre_bit_size_check_support"));
			return;
		}

		try	{
		 	if (OSUtil.isOperatingSystemOk(OSInfo.WINDOWS))  {
				boolean loadStatus = false;	

				// load the 32-bit wow64 check library, falling back to the 64-bit one
				loadStatus=loadDLL(ip,"wow64Check.dll");

				// If the 32-bit library cannot be loaded, a successful load of the 64-bit one is
				// itself taken as the answer 64, without calling the native check; if neither
				// loads, the method returns with the variable unset.
				if ( loadStatus == false ) {
					loadStatus = loadDLL(ip,"wow64Check64.dll");

					if ( loadStatus == false ) {
						return;
					}
                        		else {
						Log.log(-2, "OSBitSize : OsBit is 64.");
						bitSize = "64";
						ip.setVariable( "$OS_BIT_SIZE$", bitSize );
						return;
					}
				}

				// Calls into the library that loaded on the first attempt; true is treated as a
				// 64-bit system.
				boolean result = getOSBitSize();
				if ( result ) {
					Log.log(-2, "OSBitSize : OsBit is 64.");
					bitSize = "64";
					ip.setVariable( "$OS_BIT_SIZE$", bitSize );
				}else {
					Log.log(-2, "OSBitSize : OsBit is 32.");
					bitSize = "32";
					ip.setVariable( "$OS_BIT_SIZE$", bitSize );
				}
				return;
			}

			if (OSUtil.isOperatingSystemOk(OSInfo.LINUX)) {
				File f1 = new java.io.File("/usr/lib64");
				File f2 = new java.io.File("/lib64");
				// Either /usr/lib64 or /lib64 being a directory counts as 64-bit; otherwise 32 is
				// set.
				if ( f1.isDirectory() || f2.isDirectory() )
				{
                                        Log.log(-2, "OSBitSize : Set $OS_BIT_SIZE$=64");
					ip.setVariable( "$OS_BIT_SIZE$", "64" );
				}else {
                                        Log.log(-2, "OSBitSize : Set $OS_BIT_SIZE$=32");
					ip.setVariable( "$OS_BIT_SIZE$", "32" );
				}

				return;
			}

			if (OSUtil.isOperatingSystemOk(OSInfo.AIX)) {
                                command = "/usr/bin/getconf KERNEL_BITMODE";
                                String result = execCommand(command);
                        	// execCommand returns null on a nonzero exit or an exception; output
                        	// other than exactly 32 or 64 after trimming also leaves the variable
                        	// unset.
                        	if (result != null) {
					result = result.trim();
					if ( result.equals("32") ) {
 	                                 	Log.log(-2, "OSBitSize : Set $OS_BIT_SIZE$=32");
 		        			ip.setVariable( "$OS_BIT_SIZE$", "32" );
					}else if ( result.equals("64") )
					{
 	                                 	Log.log(-2, "OSBitSize : Set $OS_BIT_SIZE$=64");
 		        			ip.setVariable( "$OS_BIT_SIZE$", "64" );
					}
				}
			} else {
                                command = "/usr/bin/getconf KERNEL_BITS";
                                String result = execCommand(command);
                                if (result != null) {
                                        result = result.trim();
                                        if ( result.equals("32") ) {
                                                Log.log(-2, "OSBitSize : Set $OS_BIT_SIZE$=32");
                                                ip.setVariable( "$OS_BIT_SIZE$", "32" );
                                        }else if ( result.equals("64") )
                                        {
                                                Log.log(-2, "OSBitSize : Set $OS_BIT_SIZE$=64");
                                                ip.setVariable( "$OS_BIT_SIZE$", "64" );
                                        }
                                }
			}
		} catch (Exception ex) {
                // Exceptions are logged and swallowed, so a failed probe never aborts the install.
                Log.log(97, "OSBitSize : " + ex.toString());
		return;
		}

	}

	/**
	 * Runs cmd and returns its captured output only when the exit code is 0; otherwise the output
	 * is logged and null returned. Debug output is turned on when $lax.stderr.redirect$ is
	 * non-empty or $lax.nl.env.LAX_DEBUG$ equals true, ignoring case.
	 */
	private String execCommand(String cmd) {

		try {
			int exitValue = -1;
                        ExecProcess ep = new ExecProcess(Log, null);
                        String redirect = null;
                        boolean debugMode = false;
                        redirect = installerProxy.substitute("$lax.stderr.redirect$");
                        String debugStr = installerProxy.substitute("$lax.nl.env.LAX_DEBUG$");
                        if ( (redirect == null || redirect.length() <= 0 ) &&
                                !(debugStr != null && debugStr.equalsIgnoreCase("true")) ) {
                                debugMode = false;
                        }
                        else {
                                debugMode = true;
                        }

			if (debugMode) {
				ep.setDebug(true);
			}
                        ep.setCommand(cmd, null, null, null);
                        exitValue = ep.execAndWait();
			if ( exitValue == 0) {
				return ep.getOutput();
			} else {
                                Log.log(97, "OSBitSize : " + "Failed to execute - " + cmd);
                                Log.log(97, ep.getOutput());
			}

		} catch (Exception ex) {
                Log.log(97, "OSBitSize : " + ex.toString());
		}

		return null;
	}

	// Uninstaller
	public void uninstall(UninstallerProxy ip) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return (CommonResourceGetter.getString("os_bit_size_install_status"));
	}

	public String getUninstallStatusMessage() {
		return (CommonResourceGetter.getString("os_bit_size_uninstall_status"));
	}

}
