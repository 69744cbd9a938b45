// Stand-in for the proxy the installer host hands to a custom action at install time.
package com.zerog.ia.api.pub;

import java.io.DataOutput;

public interface InstallerProxy extends IAProxy, ResourceAccess, I18NAccess
{
  /** The action's uninstall log; what is written here is read back through getLogInput(). */
  DataOutput getLogOutput();
}
