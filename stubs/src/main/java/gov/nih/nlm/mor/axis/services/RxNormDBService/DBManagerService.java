// Stand-in for the RxNorm web-service client's service interface (RxNormDBService
// DBManagerService): hands out the DBManager port for an endpoint URL.
package gov.nih.nlm.mor.axis.services.RxNormDBService;

import java.io.IOException;
import java.net.URL;

public interface DBManagerService {

    DBManager getRxNormDBService(URL portAddress) throws IOException;
}
