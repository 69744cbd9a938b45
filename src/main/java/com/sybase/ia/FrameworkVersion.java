/*
 * Holds one build-identification string, which the install action logs or shows and main prints.
 */
package com.sybase.ia;

public class FrameworkVersion
{
  /**
   * Static and not final, so a reassignment changes what every reader sees.
   */
  public static String version =
    "SybInstall Framework/1.4/InstallAnywhere 2011 (Build: 4208)/LAX 12.5/"
    + "javac 1.6.0_34/amd64/Linux 2.6.18-92.el5/sybinstmain/Mon Jan 14 13 20:44:20 PST 2013";

  public static void main(String[] args)
  {
    System.out.println(version);
  }
}
