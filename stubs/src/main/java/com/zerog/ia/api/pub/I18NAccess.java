// Stand-in for the installer host's access to its own localized texts.
package com.zerog.ia.api.pub;

public interface I18NAccess
{
  String getValue(String key);
}
