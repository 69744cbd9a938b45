// Stand-in for the installer host's variable access interface (the host is not available).
package com.zerog.ia.api.pub;

public interface VariableAccess
{
  /** Replaces each $NAME$ in the text with the variable's value. */
  String substitute(String text);

  /** The raw value of "$NAME$", or null when it is not set. */
  Object getVariable(String name);

  void setVariable(String name, Object value);
}
