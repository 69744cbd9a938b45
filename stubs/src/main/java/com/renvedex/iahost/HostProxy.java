// Stand-in for the installer host's side of a custom action: it holds the installer variables,
// keeps the action's uninstall log in a file and hands out the host's services. One object plays
// the installer, the uninstaller, the console and the panel proxy.
package com.renvedex.iahost;

import com.installshield.wizard.service.system.SystemUtilService;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.registry.ProductRegistryService;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class HostProxy
  implements InstallerProxy, UninstallerProxy, CustomCodeConsoleProxy, CustomCodePanelProxy
{
  private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_./\\-]+");

  private final Map<String, Object> variables = new TreeMap<String, Object>();
  private final File logFile;
  private final CustomError customError = new CustomError();
  private DataOutputStream logOut = null;

  /** @param logFile the action's uninstall log */
  public HostProxy(File logFile)
  {
    this.logFile = logFile;
  }

  public Map<String, Object> getVariables()
  {
    return variables;
  }

  /**
   * Replaces each $NAME$ with the variable's value, "" when unset, in one pass (a value that
   * names a variable is kept as it is). Without a variable of that name, $/$ gives the file
   * separator, $USER_HOME$ the user's home and $lax.nl.env.NAME$ the environment variable NAME.
   */
  public String substitute(String text)
  {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < text.length())
    {
      int start = text.indexOf('$', i);
      int end = start < 0 ? -1 : text.indexOf('$', start + 1);
      if (end < 0)
      {
        sb.append(text, i, text.length());
        break;
      }
      String name = text.substring(start + 1, end);
      if (!NAME.matcher(name).matches())
      {
        sb.append(text, i, start + 1);
        i = start + 1;
        continue;
      }
      sb.append(text, i, start).append(valueOf(name));
      i = end + 1;
    }
    return sb.toString();
  }

  private String valueOf(String name)
  {
    Object value = variables.get(name);
    if (value != null)
    {
      return value.toString();
    }
    if (name.equals("/"))
    {
      return File.separator;
    }
    if (name.equals("USER_HOME"))
    {
      return System.getProperty("user.home");
    }
    if (name.startsWith("lax.nl.env."))
    {
      String env = System.getenv(name.substring("lax.nl.env.".length()));
      return env == null ? "" : env;
    }
    return "";
  }

  public Object getVariable(String name)
  {
    return variables.get(strip(name));
  }

  public void setVariable(String name, Object value)
  {
    variables.put(strip(name), value);
  }

  private static String strip(String name)
  {
    String n = name.startsWith("$") ? name.substring(1) : name;
    return n.endsWith("$") ? n.substring(0, n.length() - 1) : n;
  }

  public Object getService(Class type)
  {
    if (type == CustomError.class)
    {
      return customError;
    }
    if (type == ProductRegistryService.class)
    {
      String dir = System.getProperty("os.name").startsWith("Windows")
        ? substitute("$PROGRAMS_DIR$") + File.separator + "Zero G Registry" : substitute("$USER_HOME$");
      return new ProductRegistryService(new File(dir, ".com.zerog.registry.xml"));
    }
    if (type == SystemUtilService.class)
    {
      return new SystemUtilService(new File(substitute("$USER_HOME$"), ".windows-environment"));
    }
    if (type == ConsoleUtils.class)
    {
      return new ConsoleUtils(System.in, System.out);
    }
    return null;
  }

  /** The installer's resources are those on the class path. */
  public URL getResource(String name)
  {
    return name == null ? null : HostProxy.class.getClassLoader().getResource(name);
  }

  public File saveURLContentToFile(URL url) throws IOException
  {
    File file = File.createTempFile("iahost", null);
    file.deleteOnExit();
    try (InputStream in = url.openStream())
    {
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    return file;
  }

  public String getValue(String key)
  {
    try
    {
      return ResourceBundle.getBundle("com.renvedex.iahost.HostTexts").getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }

  /** Starts the action's uninstall log anew. */
  public DataOutput getLogOutput()
  {
    try
    {
      if (logOut == null)
      {
        logFile.getAbsoluteFile().getParentFile().mkdirs();
        logOut = new DataOutputStream(new FileOutputStream(logFile));
      }
      return logOut;
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public DataInput getLogInput()
  {
    try
    {
      byte[] data = logFile.isFile() ? Files.readAllBytes(logFile.toPath()) : new byte[0];
      return new DataInputStream(new ByteArrayInputStream(data));
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public void close() throws IOException
  {
    if (logOut != null)
    {
      logOut.close();
      logOut = null;
    }
  }
}
