// Stand-in for the installer host's search criteria for its product registry.
package com.zerog.ia.api.pub.registry;

public class SoftwareObjectSearchCriteria
{
  private String uniqueID;

  public void setUniqueID(String uniqueID)
  {
    this.uniqueID = uniqueID;
  }

  public String getUniqueID()
  {
    return uniqueID;
  }
}
