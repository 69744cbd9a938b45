// Stand-in for the installer host's switch of the Windows 64-bit file system and registry
// redirection. Windows is not here, so there is nothing to redirect: both calls do nothing.
package com.zerog.ia.platform;

public class WOW64
{
  private static final WOW64 INSTANCE = new WOW64();

  public static WOW64 getInstance()
  {
    return INSTANCE;
  }

  public void enableRedirection()
  {
  }

  public void disableRedirection()
  {
  }
}
