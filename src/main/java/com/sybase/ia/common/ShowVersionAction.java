package com.sybase.ia.common;

import com.sybase.ia.FrameworkVersion;
import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ShowVersionAction extends CustomCodeAction
{
  IALog ialog = null;
  String NEWLINE = System.getProperty("line.separator");

  public void install(InstallerProxy ip) throws InstallException
  {
    CustomError iaue = (CustomError) ip.getService(CustomError.class);
    ialog = new IALog(iaue);

    try
    {
      StringBuffer verInfo = new StringBuffer(NEWLINE);

      // Display the installer version
      String installerVer = ip.substitute("$INSTALLER_VERSION_STRING$");
      ialog.log(-2, "ShowVersionAction: $INSTALLER_VERSION_STRING$=" + installerVer);

      if (installerVer.length() > 0)
      {
        verInfo.append(installerVer);
        verInfo.append(NEWLINE);
      }

      // Display the framework version
      verInfo.append(FrameworkVersion.version);
      verInfo.append(NEWLINE);
      // $FRAMEWORK_VERSION_STRING$ is always set. $SYLAPI_VERSION_STRING$ is set only when a
      // SyLAPI version was obtained.
      ip.setVariable("$FRAMEWORK_VERSION_STRING$", FrameworkVersion.version);
      ialog.log(-2, "ShowVersionAction: $FRAMEWORK_VERSION_STRING$=" + FrameworkVersion.version);

      // Display the SyLAPI version
      String sylapiDllDir = ip.substitute("$SYLAPI_NATIVE_LIB_DIR$");
      sylapiDllDir = sylapiDllDir.trim();

      if (sylapiDllDir.length() > 0)
      {
        String sylapiVer = getSyLAPIVersion(sylapiDllDir);

        if (sylapiVer.length() > 0)
        {
          verInfo.append(sylapiVer);
          verInfo.append(NEWLINE);
          ip.setVariable("$SYLAPI_VERSION_STRING$", sylapiVer);
        }
      }
      else
      {
        // SyLAPI version String will not be set.
        ialog.log(-2, "ShowVersionAction: $SYLAPI_NATIVE_LIB_DIR$ not defined.  Can't get SyLAPI version.");
      }

      String copyrightYear = ip.substitute("$INSTALLER_COPYRIGHT_YEAR$");
      ialog.log(-2, "ShowVersionAction: $INSTALLER_COPYRIGHT_YEAR$=" + copyrightYear);

      if (copyrightYear.length() == 0)
      {
        // Attempt to parse the year from $INSTALLER_VERSION_STRING$
        if (installerVer.length() > 0)
        {
          // The year is taken as the last space-separated word: "... 2013" gives "2013", and a
          // non-numeric last word gives "XXXX". With no space the year stays empty.
          int idx = installerVer.lastIndexOf(" ");

          if (idx >= 0)
          {
            copyrightYear = installerVer.substring(idx + 1);

            try
            {
              // Check to see if copyrightYear is an integer.
              Integer.parseInt(copyrightYear);
            }
            catch (Exception nfe)
            {
              // Not an integer, set it to be X'd out.
              copyrightYear = "XXXX";
            }
          }
        }
        else
        {
          // No installer version string, set it to be X'd out.
          copyrightYear = "XXXX";
        }
      }

      String copyright = CommonResourceGetter.getString("copyright",
        copyrightYear);
      verInfo.append(NEWLINE);
      verInfo.append(copyright);
      verInfo.append(NEWLINE);

      // Determine if we print out the version info and exit, or just log it.
      boolean abort = Boolean.parseBoolean(ip.substitute("$SHOW_VERSION$"));
      ialog.log(-2, "ShowVersionAction: $SHOW_VERSION$=" + String.valueOf(abort));

      if (abort)
      {
        // Abort the installer with a 0 exit code.
        IASys.out.println(verInfo.toString());
        // Ends the JVM at once with code 0, so no later installer actions run.
        System.exit(0);
      }
      else
      {
        // Log the version info
        ialog.log(-1, verInfo.toString());
      }
    }
    catch (Exception e)
    {
      // Failures are logged and not rethrown, so the install goes on.
      ialog.log(97, e.getMessage());
    }
  }

  public void uninstall(UninstallerProxy up)  throws InstallException
  {
  }

  public String getInstallStatusMessage()
  {
    return "";
  }

  public String getUninstallStatusMessage()
  {
    return "";
  }

  /**
   * Uses reflection to get the SyLAPI version
   *
   * @param dllLibDir  $SYLAPI_NATIVE_LIB_DIR$
   * @return  SyLAPI version
   */
  private String getSyLAPIVersion(String dllLibDir)
  {
    try
    {
      // Loaded by reflection. Catching Throwable also covers a missing class or a native library
      // that fails to load; either returns "", which leaves out the SyLAPI line.
      Class sylapiClass = Class.forName("com.sybase.sylapi.SyLAPI");

      // This is equivalent to:  SyLAPI slapi = new SyLAPI(<$SYLAPI_NATIVE_LIB_DIR$>);
      Object sylapiObj = sylapiClass.getConstructor(String.class).newInstance(dllLibDir);

      // This is equivalent to:  slapi.getVersion()
      String jarVer = (String) sylapiClass.getMethod("getVersion", (Class[]) null).invoke(sylapiObj, (Object[]) null);
      ialog.log(-2, "ShowVersionAction: SyLAPI JAR version=" + jarVer);

      // This is equivalent to:  slapi.getDLLVersion()
      String libVer = (String) sylapiClass.getMethod("getDLLVersion", (Class[]) null).invoke(sylapiObj, (Object[]) null);
      ialog.log(-2, "ShowVersionAction: SyLAPI Library version=" + libVer);
      // Two lines: the JAR version, then the native library version.
      return jarVer + NEWLINE + libVer;
    }
    catch (Throwable t)
    {
      ialog.log(-2, t.toString());
      return "";
    }
  }
}
