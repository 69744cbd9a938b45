// Stand-in for the installer host's base class of custom code actions.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction
{
  /** Set by the host before install() is called. */
  public InstallerProxy installerProxy;

  public abstract void install(InstallerProxy ip) throws InstallException;

  public abstract void uninstall(UninstallerProxy up) throws InstallException;

  public abstract String getInstallStatusMessage();

  public abstract String getUninstallStatusMessage();
}
