package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.registry.Product;
import com.zerog.ia.api.pub.registry.ProductRegistryService;
import com.zerog.ia.api.pub.registry.SoftwareObjectSearchCriteria;

import java.io.File;

// Try to find the product in the IA registry, then $lax.nl.env.SYBASE$.
// If found, change $USER_INSTALL_DIR$ to that directory so it becomes the
// default destination directory
public class SybaseDestination
  extends CustomCodeAction
{
  public void uninstall(UninstallerProxy uip)
    throws InstallException
    {
    }

  /**
   * Picks the default destination in this order: silent mode leaves $USER_INSTALL_DIR$ as is; then
   * the IA registry entry for this $PRODUCT_ID$; then $lax.nl.env.SYBASE$. Each source is used
   * only if its directory exists.
   */
  public void install(InstallerProxy ip)
    throws InstallException
    {
      // Construct the log utility
      CustomError ce = (CustomError) ip.getService(CustomError.class);
      IALog iaLog = new IALog(ce);

      // In silent mode, keep $USER_INSTALL_DIR$ as it is
      String installerUI = ip.substitute("$INSTALLER_UI$");

      if (installerUI.equalsIgnoreCase("silent"))
      {
        iaLog.log(-2,
          "SybaseDestination.install() : Running silent mode... skipping SybaseDestination");
        return;
      }

      // Try to find SYBASE from registry
      try
      {
        String productRegisterXml =
          ip.substitute("$USER_HOME$") + File.separator + ".com.zerog.registry.xml";

        // On Windows the registry file is under $PROGRAMS_DIR$; elsewhere it is under the user's
        // home.
        if (System.getProperty("os.name").startsWith("Windows"))
        {
          productRegisterXml =
            ip.substitute("$PROGRAMS_DIR$") + File.separator + "Zero G Registry" +
            File.separator + ".com.zerog.registry.xml";
        }

        // Only when registry really exists, we try to access it
        if (!SybaseFileUtil.isFile(productRegisterXml))
        {
          iaLog.log(-2,
            "SybaseDestination.install(): " + productRegisterXml + " not exist.");
        }
        else
        {
          // This is the unique id of this installer
          String uniqueID = ip.substitute("$PRODUCT_ID$");
          // Get service of registry of product just installed
          ProductRegistryService prs =
            (ProductRegistryService) ip.getService(ProductRegistryService.class);

          // Construct a SoftwareObjectSearchCriteria to specify the
          // certain product
          SoftwareObjectSearchCriteria soSearchCriteria = new SoftwareObjectSearchCriteria();

          // Matches by unique ID only; getNewestProduct picks the newest of any installed
          // versions.
          soSearchCriteria.setUniqueID(uniqueID);

          // Use the SoftwareObjectSearchCriteria object to find
          // the certain product
          Product targetProduct = prs.getNewestProduct(soSearchCriteria);

          // If found product
          if (targetProduct != null)
          {
            // Get its install location
            String productLoc = targetProduct.getLocation();
            File f = new File(productLoc);

            if (f.isDirectory())
            {
              iaLog.log(-2,
                "SybaseDestination.install() :Found " +
                targetProduct.getName() + " in " + productLoc);
              // Set $USER_INSTALL_DIR$ to SYBASE
              ip.setVariable("$USER_INSTALL_DIR$", productLoc);
              // Returning here skips the SYBASE environment fallback.
              return;
            }
            else
            {
              iaLog.log(-2,
                "SybaseDestination.install() :Found " +
                targetProduct.getName() + " in IA registry; but " + productLoc +
                " does not exist.");
            }
          }
        }
      }
      catch (Exception e)
      {
        // A registry error is logged, and the code falls through to the environment variable.
        iaLog.log(98, CommonResourceGetter.getString(
          "can_not_read_product_register"));
      }

      // Try to use $lax.nl.env.SYBASE$
      String sybase = ip.substitute("$lax.nl.env.SYBASE$");

      if (sybase != null &&
        sybase.length() > 0)
      {
        try
        {
          File f = new File(sybase);

          if (f.isDirectory())
          {
            iaLog.log(-2,
              "SybaseDestination.install() : Found env SYBASE=" + sybase);
            // Set $USER_INSTALL_DIR$ to $lax.nl.env.SYBASE$
            ip.setVariable("$USER_INSTALL_DIR$", sybase);
            return;
          }
          else
          {
            iaLog.log(-2,
              "SybaseDestination.install() : Found env SYBASE=" + sybase +
              "; but directory does not exist.");
          }
        }
        catch (Exception e)
        {
        }
      }

      // Reached only when neither source gave an existing directory.
      iaLog.log(-2,
        "SybaseDestination.install() : default destination directory not changed");
    }

  public String getUninstallStatusMessage()
  {
    return "";
  }

  public String getInstallStatusMessage()
  {
    return "";
  }
}
