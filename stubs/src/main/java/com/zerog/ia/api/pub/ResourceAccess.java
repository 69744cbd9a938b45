// Stand-in for the installer host's access to the resources packed into an installer.
package com.zerog.ia.api.pub;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public interface ResourceAccess
{
  /** The named resource, or null when the installer holds none of that name. */
  URL getResource(String name);

  /** Copies the content to a new temporary file. */
  File saveURLContentToFile(URL url) throws IOException;
}
