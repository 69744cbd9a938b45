// Stand-in for a product entry of the installer host's product registry.
package com.zerog.ia.api.pub.registry;

public class Product
{
  private final String version;
  private final String name;
  private final String location;

  public Product(String version, String name, String location)
  {
    this.version = version;
    this.name = name;
    this.location = location;
  }

  public String getVersion()
  {
    return version;
  }

  public String getName()
  {
    return name;
  }

  public String getLocation()
  {
    return location;
  }
}
