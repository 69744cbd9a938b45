// Stand-in for the installer host's exception that fails a custom action.
package com.zerog.ia.api.pub;

public class InstallException extends Exception
{
  public InstallException(String message)
  {
    super(message);
  }
}
