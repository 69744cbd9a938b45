// Stand-in for the installer host running one custom action:
//   install|uninstall <action class> [NAME=VALUE ...]
// It sets the variables, creates the action, hands it the proxy and calls install or uninstall.
// The action's uninstall log is kept in <ia.log.dir>/<action class>.log (system property
// ia.log.dir, by default ia-uninstall-logs under the temporary directory), so a later uninstall
// run replays what the last install that wrote to it logged. The log goes to stderr; the variables are printed afterwards
// on stdout as NAME=VALUE.
package com.renvedex.iahost;

import com.zerog.ia.api.pub.CustomCodeAction;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ActionRunner
{
  public static void main(String[] args) throws Exception
  {
    if (args.length < 2 || !(args[0].equals("install") || args[0].equals("uninstall")))
    {
      System.err.println("usage: install|uninstall <action class> [NAME=VALUE ...]");
      System.exit(2);
    }
    File logDir = new File(System.getProperty("ia.log.dir",
      new File(System.getProperty("java.io.tmpdir"), "ia-uninstall-logs").getPath()));
    HostProxy proxy = run(args[0], args[1], Arrays.asList(args).subList(2, args.length), logDir);
    for (Map.Entry<String, Object> e : proxy.getVariables().entrySet())
    {
      System.out.println(e.getKey() + "=" + e.getValue());
    }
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
