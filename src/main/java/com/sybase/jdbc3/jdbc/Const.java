/*
 * Shared integer, boolean and string constants for the driver's connection states, last-operation
 * codes, result codes, version text, expiry calendars and numeric ranges. Nearly every field is a
 * static final primitive or String set from a constant expression, so it is inlined where used and
 * callers must be recompiled after a change.
 */
package com.sybase.jdbc3.jdbc;

import java.util.GregorianCalendar;

/**  This class houses various useful constants for the driver
 */
public class Const
{
	// Connection/Cancel States
	public static final int NEW     = 0; // New, idle, available to use
	/**
	 * NEW through DEAD take the distinct values 0 to 4, so they can serve as switch labels.
	 */
	public static final int IDLE    = 1; // Used, idle, available to use
	public static final int BUSY    = 2; // Busy, busy using it
	public static final int SUSPECT = 3; // Suspect, timeout, initiated cancel
	public static final int DEAD    = 4; // Dead, exceed retry of cancel

	// last operation toward server
	protected static final int NONE    = -1;
	/**
	 * NONE is -1, outside 0 to 4, so it cannot be mistaken for a real operation.
	 */
	protected static final int CONNECT = 0;
	protected static final int SEND    = 1;
	protected static final int FETCH   = 2;
	protected static final int CANCEL  = 3;
	protected static final int DROP    = 4;

	// result state
	protected static final int SUCCESS  = 0;
	protected static final int FAIL     = 1;
	protected static final int MORE     = 2;
	protected static final int TIMEDOUT = 3;

	protected static final int COLUMN_CHUNK_SIZE = 256;

	/**
	 * These false constant flags make any branch tested on them unreachable.
	 */
	public static final boolean CONTEXT_TRACE = false;
	public static final boolean DEBUG         = false;
	public static final boolean ASSERT        = false;

	public static final int MAJORVERSION = 6;
	public static final int MINORVERSION = 0;
	public static final int POINTMINORVERSION = 5;

	public static final int JTDS_EBF  = 0;

	/**
	 * MINORVERSION and POINTMINORVERSION are joined with no separator, so 0 and 5 print as "05",
	 * giving "6.05".
	 */
	public static final String VERSION_STRING = "jConnect (TM) for JDBC(TM)/"+ 
	MAJORVERSION+"."+MINORVERSION+POINTMINORVERSION+
	"(Build 25904)"+
	"/P/EBF13251"+"/JDK14/Wed Mar  8 11:04:35 2006";

	/**
	 * EXPIRES_STRING is separate text and is not derived from EXPIRES, so the two must be edited
	 * together.
	 */
	public static final String EXPIRES_STRING = "May 7, 2006";
    /**
     * EXPIRES and WARN_AT are not final, so they are mutable shared objects, and any set call
     * changes them for every user.
     */
    public static GregorianCalendar EXPIRES = new GregorianCalendar(2006,4,7); // months start at 0
    // warning period for driver expiration
    public static GregorianCalendar WARN_AT = new GregorianCalendar(2006,3,22); // 15 days warning

	/**
	 * The JDK codes rise from 1 to 5, so a later JDK compares greater.
	 */
	public static final int JDK102 = 1;
	public static final int JDK11  = 2;
	public static final int JDK12  = 3;
	public static final int JDK13  = 4;
	public static final int JDK14  = 5;
	public static final int JDKVERSION = JDK14;

	/**
	 * These bounds equal Byte and Short MIN_VALUE and MAX_VALUE.
	 */
	public static final int MINBYTE  = -128;
	public static final int MAXBYTE  = 127;
	public static final int MINSHORT = -32768;
	public static final int MAXSHORT = 32767;

	public static final char BACKSLASH = '\\';

	/**
	 * This equals java.sql.Types.JAVA_OBJECT.
	 */
	public static final int JAVA_OBJECT = 2000;

	public static final String COPYRIGHT_STRING = "Confidential property of Sybase, Inc.\nCopyright 1997, 2004\nSybase, Inc.  All rights reserved.\nUnpublished rights reserved under U.S. copyright laws.\nThis software contains confidential and trade secret information of Sybase,\nInc.  Use, duplication or disclosure of the software and documentation by\nthe U.S. Government is subject to restrictions set forth in a license\nagreement between the Government and Sybase, Inc. or other written\nagreement specifying the Government's rights to use the software and any\napplicable FAR provisions, for example, FAR 52.227-19.\n\nSybase, Inc. 100 Example Street, Springfield, CA 00000\n";

	// This class cannot be instantiated
	private Const()
	{
	}
}
