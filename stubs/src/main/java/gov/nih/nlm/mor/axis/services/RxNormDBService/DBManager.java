// Stand-in for the RxNorm web-service client's port interface (RxNormDBService DBManager), with
// the two calls the mapper makes.
package gov.nih.nlm.mor.axis.services.RxNormDBService;

import BeanService.RxConceptGroup;

public interface DBManager {

    /** RXCUIs of the concepts whose name is the given string. */
    String[] findRxcuiByString(String name);

    /** One group per requested term type, holding the concepts related to the RXCUI. */
    RxConceptGroup[] getRelatedByType(String rxcui, String[] types);
}
