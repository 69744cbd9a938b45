// Stand-in for the installer host's error service: it writes each error to stderr.
package com.zerog.ia.api.pub;

public class CustomError
{
  public void appendError(String message, int severity)
  {
    IASys.err.println("[ERROR " + severity + "] " + message);
  }
}
