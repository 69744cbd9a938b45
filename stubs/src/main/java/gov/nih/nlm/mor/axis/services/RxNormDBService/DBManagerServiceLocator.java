// Stand-in for the RxNorm web-service client's locator (RxNormDBService DBManagerServiceLocator).
// Instead of calling the remote service it reads an RxNorm-like data file from the endpoint URL
// (for example file:./axis/services/RxNormDBService) and answers from it. Each line of the file is
// RXCUI|TTY|STR|related RXCUIs (comma separated); relations hold both ways; '#' starts a comment.
package gov.nih.nlm.mor.axis.services.RxNormDBService;

import BeanService.RxConcept;
import BeanService.RxConceptGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data file is read once per getRxNormDBService call into two maps: concepts by RXCUI (a later
 * line with the same RXCUI replaces the earlier concept) and related RXCUIs in both directions
 * (these accumulate across lines). The returned port answers only from that snapshot, so later
 * changes to the file go unseen.
 */
public class DBManagerServiceLocator implements DBManagerService {

    public DBManager getRxNormDBService(URL portAddress) throws IOException {
        final Map<String, RxConcept> concepts = new LinkedHashMap<String, RxConcept>();
        final Map<String, Set<String>> related = new LinkedHashMap<String, Set<String>>();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(portAddress.openStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                concepts.put(f[0], new RxConcept(f[0], f[1], f[2]));
                if (f.length > 3) {
                    for (String other : f[3].split(",")) {
                        if (!other.trim().isEmpty()) {
                            relate(related, f[0], other.trim());
                            relate(related, other.trim(), f[0]);
                        }
                    }
                }
            }
        }
        return new DBManager() {
            public String[] findRxcuiByString(String name) {
                List<String> found = new ArrayList<String>();
                for (RxConcept c : concepts.values()) {
                    if (name != null && c.getSTR().equalsIgnoreCase(name.trim())) {
                        found.add(c.getRXCUI());
                    }
                }
                return found.toArray(new String[0]);
            }

            public RxConceptGroup[] getRelatedByType(String rxcui, String[] types) {
                Set<String> others = related.containsKey(rxcui) ? related.get(rxcui) : new LinkedHashSet<String>();
                RxConceptGroup[] groups = new RxConceptGroup[types.length];
                for (int i = 0; i < types.length; i++) {
                    List<RxConcept> group = new ArrayList<RxConcept>();
                    for (String other : others) {
                        RxConcept c = concepts.get(other);
                        if (c != null && c.getTTY().equals(types[i])) {
                            group.add(c);
                        }
                    }
                    groups[i] = new RxConceptGroup(group.toArray(new RxConcept[0]));
                }
                return groups;
            }
        };
    }

    private static void relate(Map<String, Set<String>> related, String from, String to) {
        if (!related.containsKey(from)) {
            related.put(from, new LinkedHashSet<String>());
        }
        related.get(from).add(to);
    }
}
