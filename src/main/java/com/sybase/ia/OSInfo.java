package com.sybase.ia;

/**
 * Operating system codes taken by OSUtil.isOperatingSystemOk(); they are the indexes of the OS
 * names an action accepts, e.g. ConfigEnvFilesAction.VALID_OS.
 */
public interface OSInfo
{
  int WINDOWS = 0;
  int WINNT = 1;
  int WIN95 = 2;
  int UNIX = 3;
  int SOLARIS = 4;
  int HPUX = 5;
  int AIX = 6;
  int DIGITAL_UNIX = 7;
  int ANY = 8;
  int WIN2K = 9;
  int LINUX = 10;
  int IRIX = 11;
}
