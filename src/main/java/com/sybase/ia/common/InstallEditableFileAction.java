/*
 * Replaces an editable target file with a staged source file during install, but only when the
 * current target is absent or unchanged, and removes it on uninstall only when it is still
 * unchanged. install records the target, remove flag, source and source CRC32 in the uninstall
 * log, asks evaluateTrueCondition whether the target may be overwritten, backs up any existing
 * target, moves the source into place and sets its permission, then appends the matched template
 * checksum as a fifth record. uninstall reads those records back in the same order and decides
 * from them what to delete. The fields carry state from install into evaluateTrueCondition.
 */
package com.sybase.ia.common;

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
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * install an editable file by replace old file.
 */
public class InstallEditableFileAction extends CustomCodeAction {
	
	private String source = "";
	private String target = "";
	private String rmInUninstall = "";
	/**
	 * Default mode string, used when $EDITABLE_FILE_TARGET_PERMISSION$ resolves to an empty value.
	 */
	private String permission = "644";
	/**
	 * Stays -1 unless evaluateTrueCondition finds a template checksum equal to the target's CRC32;
	 * CRC32 values are never negative, so a recorded -1 never matches a file at uninstall.
	 */
	private long matchTemplateCheckSum = -1;
	private long sourceCheckSum = -1;
	private InstallEditableFile editFile;
	
	public void install(InstallerProxy installerProxy) throws InstallException {
		
		CustomError error = (CustomError)installerProxy.getService(CustomError.class);
		IALog log = new IALog(error);
		
		this.source = installerProxy.substitute("$EDITABLE_FILE_SOURCE$");
		log.log(-2, "InstallEditableFileAction : source file is " + this.source);
		
		this.target = installerProxy.substitute("$EDITABLE_FILE_TARGET$");
		log.log(-2, "InstallEditableFileAction : target file is " + this.target);
		
		this.rmInUninstall = installerProxy.substitute("$EDITABLE_FILE_REMOVE_IN_UNINSTALL$");
		
		String perm = installerProxy.substitute("$EDITABLE_FILE_TARGET_PERMISSION$");
		if (perm != null && perm.length() > 0) {
			this.permission = perm;
		}
			
		// Must be set before evaluateTrueCondition, which reads it without creating one.
		this.editFile = new InstallEditableFile();
		
		File s = new File(this.source);
		// A missing source ends the action before any uninstall record is written.
		if (!s.exists()){
			log.log(97, "InstallEditableFileAction.install(): Internal error - source file " + this.source + " not exist.");
			return;
		}
		
		sourceCheckSum = editFile.getCRC(this.source);
		
        DataOutput logLocation = installerProxy.getLogOutput();
        try {
            // Four records, each prefixed with #, in the exact order uninstall reads them.
            logLocation.writeUTF("#" + this.target);
            logLocation.writeUTF("#" + this.rmInUninstall);
            logLocation.writeUTF("#" + this.source);
            logLocation.writeUTF("#" + String.valueOf(this.sourceCheckSum));
            
        } catch (Exception e) {
        }

        // after update this flag need to be reset to false
		boolean update = false;
		
		String bakTarget = Util.getBackupFileName(target);
		
		try {
			
			boolean checksumResult = this.evaluateTrueCondition(installerProxy);
			// When the target was edited away from every known checksum, it is left untouched and
			// no fifth record is written, so uninstall keeps the target unless the remove flag is
			// set.
			if (!checksumResult) {
				
				log.log(-1, "InstallEditableFileAction: " + CommonResourceGetter.getString("install_editabel_file_skip_overwrite", this.target));
				return;
			}
			
			File tar = new File(target);
			if (tar.exists()) { 
				// update marks that a backup now exists, so the catch below can move it back.
				tar.renameTo(new File(bakTarget));
				update = true;
			}
			
			File s2 = new File(source);
			if (!s2.renameTo(tar)) {
				throw new IOException("Cannot rename " + source + " to " + target);
			}
			
			SybaseFileUtil.setFilePermission(target, this.permission);
			
			// Cleared once the new file and its permission are in place, so a later failure
			// writing the fifth record does not restore the backup.
			update = false;
			
			// The fifth record's presence tells uninstall that the replacement completed.
			logLocation.writeUTF("#" + String.valueOf(this.matchTemplateCheckSum));
			
		} catch (Exception e) { 

			log.log(97, "InstallEditableFileAction : " + CommonResourceGetter.getString("install_editabel_file_rename_fail", this.source, this.target));
			log.log(97, "InstallEditableFileAction: install(): " + e.toString());
			
			try { 
				// Restores only when a backup was made; a failure before the backup leaves the
				// target as it was.
				if (update) { 
					File torig = new File(bakTarget);
					File tmpFile = new File(this.target);
					torig.renameTo(tmpFile);
				} 
				
			} catch (Exception ee) { 
			}			
		}		
	}
	
	
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
		
		IALog log = new IALog();
		
		DataInput uninstallLocation = uninstallerProxy.getLogInput();
        boolean dynamicTarget = false;
        
        try {
        	// If any of the first four records is missing or unreadable, uninstall ends without
        	// deleting anything.
        	this.target = uninstallLocation.readUTF().substring(1);
        	this.rmInUninstall = uninstallLocation.readUTF().substring(1);
        	this.source = uninstallLocation.readUTF().substring(1);
        	this.sourceCheckSum = Long.parseLong(uninstallLocation.readUTF().substring(1));
        	
        } catch (Exception e) {
        	log.log(97, e.toString());
        	return;
        }
        
        try {
        	this.matchTemplateCheckSum = Long.parseLong(uninstallLocation.readUTF().substring(1));
        } catch (Exception e) { 	
        	// No fifth record means install skipped or failed the replacement, so the target is
        	// removed only by the remove flag.
        	dynamicTarget = true;
        }		
		
		try { 
			File s = new File(source);
			// The source is deleted whenever it still exists, as after a skipped overwrite.
			if (s.exists()) {
				s.delete();
			}
			
			File t = new File(target);
			if (t.exists()) {
				// Case-insensitive yes or true deletes the target regardless of edits.
				if (rmInUninstall.equalsIgnoreCase("yes") || rmInUninstall.equalsIgnoreCase("true")) {
					
					log.log(-2, "InstallEditableFileAction.uninstall(): rmInUninstall - delete " + target);
					t.delete();
					
				} else {
						
					// only when the installed template checksum was recorded
					if (!dynamicTarget) {
	
						this.editFile = new InstallEditableFile();
						long crc = editFile.getCRC(target);
						
						// Deletes only an unedited file: its CRC32 must equal the staged source or
						// the template matched at install time.
						if (crc == this.sourceCheckSum || crc == this.matchTemplateCheckSum) {
							
							log.log(-2, "InstallEditableFileAction.uninstall(): CRC match - delete " + target);
							t.delete();
						}					
					}
				}				
			}
			
		} catch (Exception e) { 
			log.log(97, e.toString());
		}		
	}
	
	public String getInstallStatusMessage(){
		return CommonResourceGetter.getString("install_editabel_file_install_status");
	}
	
	public String getUninstallStatusMessage(){
		return CommonResourceGetter.getString("install_editabel_file_uninstall_status");
	}	
	

	/**
	 * evaluate checksum of the editable file, and if it match with one template
	 * or with the source file, or the target does not exist: return true
	 * 
	 * @param anInstallerProxy : the installer proxy
	 * @return whether the target file may be overwritten
	 */
	public boolean evaluateTrueCondition(InstallerProxy anInstallerProxy) {
		
		boolean result = false;
		
		CustomError error = (CustomError)anInstallerProxy.getService(CustomError.class);
		IALog log = new IALog(error);
		
		try {
			File tmp = new File(target);
			
			if (!tmp.exists()) {
				log.log(-2, "InstallEditableFileAction : " + target + " does not exist - return true");
				return true;
			}
			
			// Relies on install having set editFile and sourceCheckSum first.
			long crc =  editFile.getCRC(target);
			log.log(-2, "InstallEditableFileAction : The target file's checksum is " + crc);
			String Rurl = (String)anInstallerProxy.getVariable("$EDITABLE_FILE_TEMPLATE_PROPERTIES$");
			log.log(-2, "InstallEditableFileAction.evaluateTrueCondition(): $EDITABLE_FILE_TEMPLATE_PROPERTIES$=" + Rurl);
			// The variable is first tried as an installer resource; when none is found, its
			// substituted value is used as a file path, and a missing file refuses the overwrite.
			URL url =  anInstallerProxy.getResource(Rurl);
			log.log(-2, "InstallEditableFileAction : URL is " + url);
			Properties p = new Properties();
			
			if (url != null) {
				try (InputStream in = url.openStream()) {
					p.load(in);
				}
				
			} else {
				String propertyFile = anInstallerProxy.substitute("$EDITABLE_FILE_TEMPLATE_PROPERTIES$");
				tmp = new File(propertyFile);
				if (!tmp.exists()) {
					log.log(-2, "InstallEditableFileAction : CRC file " + propertyFile + " not exist.");
					return false;
				}
				
				log.log(-2, "InstallEditableFileAction : load CRC from file " + propertyFile);
				try (FileReader reader = new FileReader(tmp)) {
					p.load(reader);
				}
			}
			
			// Each property value is a template checksum, and the first one equal to the target's
			// CRC32 is kept for uninstall. A non-numeric value throws NumberFormatException, which
			// the IOException catch does not handle, so it reaches install's catch.
			Enumeration pNames = p.propertyNames();
			while(pNames.hasMoreElements()) {
				
				String key = pNames.nextElement().toString();
				log.log(-2, "InstallEditableFileAction : template file name is " + key);

				String value = p.getProperty(key);
				log.log(-2, "InstallEditableFileAction : template file checksum is " + value);
				
				long checksum = Long.parseLong(value);
				if (checksum == crc) {
					result = true;
					matchTemplateCheckSum = checksum;
					break;
				}
			}
			
			if (!result) {
				log.log(-2, "InstallEditableFileAction : The source file's checksum is " + sourceCheckSum);
				// A target already identical to the staged source may also be overwritten, but
				// matchTemplateCheckSum then stays -1.
				if (sourceCheckSum == crc) {
					return true;
				}
			}
			
		} catch (IOException e) {
			// An I/O failure while reading the checksum properties returns false, keeping the
			// existing target.
			log.log(97, "InstallEditableFileAction : evaluateTrueCondition() : " + e.toString());
		}
		return result;
	}
}
