package com.renvedex.service;

import com.renvedex.framework.BaseConstants;
import com.renvedex.framework.BaseService;
import com.renvedex.framework.CriteriaInstance;
import com.renvedex.framework.LazyTreeNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Browses the ontology in I2B2METADATA.I2B2 for the concept tree.
 */
public class DataDiscoveryService extends BaseService {

    private static final String SYNONYM_NO = "N";
    private static final String LEAF = "L";

    /**
     * The concepts one level below the concept whose path is identifier, in name order, as tree
     * nodes: a leaf (visual attributes starting with L) is a document, any other a folder.
     */
    public List<LazyTreeNode> findChildren(String identifier) {
        // A path \a\b\ has its concept on level 1, so its children are on level 2 (backslashes - 1).
        int childLevel = identifier.length() - identifier.replace(BaseConstants.BACKSLASH, BaseConstants.EMPTY_STRING).length() - 1;
        List<CriteriaInstance> criteria = new ArrayList<CriteriaInstance>();
        // backslash is LIKE's escape character in PostgreSQL, so the path's own backslashes are doubled
        // and its _ and % escaped, to match as themselves
        criteria.add(new CriteriaInstance(BaseConstants.LIKE_RESTRICTION, "fullName",
                identifier.replace(BaseConstants.BACKSLASH, BaseConstants.BACKSLASH + BaseConstants.BACKSLASH)
                        .replace("_", "\\_").replace("%", "\\%") + "%"));
        criteria.add(new CriteriaInstance(BaseConstants.EQUAL_RESRICTION, "hlevel", new BigDecimal(childLevel)));
        criteria.add(new CriteriaInstance(BaseConstants.EQUAL_RESRICTION, "synonymCd", SYNONYM_NO));

        List<LazyTreeNode> children = new ArrayList<LazyTreeNode>();
        for (Object row : findByCriteria(I2b2.class, criteria, "name", true)) {
            I2b2 concept = (I2b2) row;
            boolean leaf = concept.getVisualAttributes() != null && concept.getVisualAttributes().startsWith(LEAF);
            children.add(new LazyTreeNode(leaf ? BaseConstants.DOCUMENT : BaseConstants.BAR_FOLDER,
                    concept.getName(), concept.getFullName(), leaf));
        }
        return children;
    }
}
