package com.sybase.ia.common.lang;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the common actions, from the CommonResources bundle beside this class; {0}, {1}...
 * in a message take the arguments given. A key the bundle lacks is returned as it is.
 */
public class CommonResourceGetter
{
  private static final String BUNDLE = "com.sybase.ia.common.lang.CommonResources";

  public static String getString(String key, Object... args)
  {
    try
    {
      return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), args);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }
}
