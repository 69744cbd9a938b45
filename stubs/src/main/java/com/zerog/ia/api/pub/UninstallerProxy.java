// Stand-in for the proxy the installer host hands to a custom action at uninstall time.
package com.zerog.ia.api.pub;

import java.io.DataInput;

public interface UninstallerProxy extends IAProxy, I18NAccess
{
  /** The uninstall log the action wrote at install time (empty when there is none). */
  DataInput getLogInput();
}
