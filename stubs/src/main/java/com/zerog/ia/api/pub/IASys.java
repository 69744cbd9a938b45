// Stand-in for the installer host's console streams.
package com.zerog.ia.api.pub;

import java.io.PrintStream;

public class IASys
{
  public static PrintStream out = System.out;
  public static PrintStream err = System.err;
}
