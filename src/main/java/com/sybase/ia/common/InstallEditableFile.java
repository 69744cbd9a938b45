package com.sybase.ia.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * helper class to calc checksum for editable file
 *
 */
public class InstallEditableFile { 
		
	/**
	 * get the checksum for the file
	 * 
	 * @param file path of the file
	 * @return the CRC32 checksum, or 0 if the file cannot be read
	 */
	public long getCRC(String file) {
		
		// Stays 0 when the file cannot be opened or read, so a missing file yields checksum 0.
		long result = 0;
		
		try {
			FileInputStream fip = new FileInputStream(file);
			// The whole file is read into one buffer sized by available().
			byte[] buf = new byte[fip.available()];
			fip.read(buf, 0, buf.length);
			CRC32 crc32 = new CRC32();
			crc32.update(buf);
			result = crc32.getValue();
			fip.close();
		} catch (IOException e) {
			System.err.println("InstallEditableFileAction : getCRC() : " + e.toString());	
		}
		return result;
	}
}
