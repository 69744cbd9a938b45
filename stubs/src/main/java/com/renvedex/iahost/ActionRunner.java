// Stand-in for the installer host running one custom action:
//   install|uninstall <action class> [NAME=VALUE ...]
// or its destination step:
//   check [NAME=VALUE ...]
// which builds SybaseDestinationCheck with the proxy that fits $INSTALLER_UI$ (console: the
// console proxy, silent: the installer proxy, otherwise the panel proxy) and prints the answer of
// checkDestinationDirectory() as "checkDestinationDirectory=true|false".
// It sets the variables, creates the action, hands it the proxy and calls install or uninstall.
// The action's uninstall log is kept in <ia.log.dir>/<action class>.log (system property
// ia.log.dir, by default ia-uninstall-logs under the temporary directory), so a later uninstall
// run replays what the last install that wrote to it logged. The log goes to stderr; the variables are printed afterwards
// on stdout as NAME=VALUE.
package com.renvedex.iahost;

import com.sybase.ia.common.SybaseDestinationCheck;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ActionRunner
{
  public static void main(String[] args) throws Exception
  {
    String os = System.getProperty("os.name");
    if (os.startsWith("Windows") && File.separatorChar == '/')
    {
      pretendOsName(os);
    }
    if (args.length >= 1 && args[0].equals("check"))
    {
      HostProxy proxy = new HostProxy(new File("none"));
      setVariables(proxy, Arrays.asList(args).subList(1, args.length));
      System.out.println("checkDestinationDirectory=" + check(proxy));
      print(proxy);
      return;
    }
    if (args.length < 2 || !(args[0].equals("install") || args[0].equals("uninstall")))
    {
      System.err.println("usage: install|uninstall <action class> [NAME=VALUE ...]  |  check [NAME=VALUE ...]");
      System.exit(2);
    }
    File logDir = new File(System.getProperty("ia.log.dir",
      new File(System.getProperty("java.io.tmpdir"), "ia-uninstall-logs").getPath()));
    print(run(args[0], args[1], Arrays.asList(args).subList(2, args.length), logDir));
  }

  private static void print(HostProxy proxy)
  {
    for (Map.Entry<String, Object> e : proxy.getVariables().entrySet())
    {
      System.out.println(e.getKey() + "=" + e.getValue());
    }
  }

  /** The installer's destination step: checks $USER_INSTALL_DIR$ in the $INSTALLER_UI$ mode. */
  public static boolean check(HostProxy proxy)
  {
    String ui = proxy.substitute("$INSTALLER_UI$");
    SybaseDestinationCheck check = ui.equalsIgnoreCase("console")
      ? new SybaseDestinationCheck((CustomCodeConsoleProxy) proxy)
      : ui.equalsIgnoreCase("silent") ? new SybaseDestinationCheck((InstallerProxy) proxy)
      : new SybaseDestinationCheck((CustomCodePanelProxy) proxy);
    return check.checkDestinationDirectory();
  }

  /**
   * Makes the JVM report the OS name given, for a run that takes the actions' Windows branches on
   * this machine (-Dos.name="Windows 10", with "-Dpath.separator=;" for Windows' path lists). The
   * JDK picks its process launcher by os.name once, so that is first done for the platform this
   * host runs on, Linux.
   */
  public static void pretendOsName(String name) throws ClassNotFoundException
  {
    System.setProperty("os.name", "Linux");
    Class.forName("java.lang.ProcessImpl");
    System.setProperty("os.name", name);
  }

  /** Runs the action as the host would and returns the proxy holding the variables after it. */
  public static HostProxy run(String phase, String actionClass, List<String> assignments, File logDir)
    throws Exception
  {
    File logFile = new File(logDir, actionClass + ".log");
    HostProxy proxy = new HostProxy(logFile);
    setVariables(proxy, assignments);
    CustomCodeAction action =
      (CustomCodeAction) Class.forName(actionClass).getDeclaredConstructor().newInstance();
    try
    {
      if (phase.equals("install"))
      {
        action.installerProxy = proxy;
        status(action.getInstallStatusMessage());
        action.install(proxy);
      }
      else
      {
        status(action.getUninstallStatusMessage());
        action.uninstall(proxy);
      }
    }
    finally
    {
      proxy.close();
    }
    return proxy;
  }

  static void setVariables(HostProxy proxy, List<String> assignments)
  {
    for (String a : assignments)
    {
      int eq = a.indexOf('=');
      if (eq <= 0)
      {
        throw new IllegalArgumentException("not NAME=VALUE: " + a);
      }
      proxy.setVariable(a.substring(0, eq), a.substring(eq + 1));
    }
  }

  private static void status(String message)
  {
    if (message != null && message.length() > 0)
    {
      System.err.println("[STATUS] " + message);
    }
  }
}
