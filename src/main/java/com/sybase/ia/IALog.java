package com.sybase.ia;

import com.zerog.ia.api.pub.CustomError;

/**
 * Log of the custom actions. Level -2 is a debug line and -1 an information line; a level of 0
 * or more is an error of that severity (96 warning, 97 error, 98 severe), which goes to the
 * host's error service when one was given. Everything else is written to stderr, which the host
 * keeps as its log.
 */
public class IALog
{
  private CustomError customError = null;

  public IALog()
  {
  }

  public IALog(CustomError customError)
  {
    this.customError = customError;
  }

  public void log(int level, String message)
  {
    if (level >= 0 && customError != null)
    {
      customError.appendError(message, level);
    }
    else if (level >= 0)
    {
      System.err.println("[ERROR " + level + "] " + message);
    }
    else
    {
      System.err.println((level == -1 ? "[INFO] " : "[DEBUG] ") + message);
    }
  }
}
