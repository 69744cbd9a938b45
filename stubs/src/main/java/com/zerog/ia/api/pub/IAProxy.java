// Stand-in for the installer host's common proxy: variables and services.
package com.zerog.ia.api.pub;

public interface IAProxy extends VariableAccess
{
  /** The host's service of that type, or null when it offers none. */
  Object getService(Class type);
}
