/*
 * Runs the framework end to end. It prints a walk of an existing concept tree, then creates three
 * I2b2 rows, reads and renames one, queries by criteria, prints the new subtree and deletes the
 * rows. Each later step relies on the saves before it, and the two row counts bracket the deletes.
 */
package com.renvedex.framework.example;

import com.renvedex.framework.BaseConstants;
import com.renvedex.framework.BaseService;
import com.renvedex.framework.CriteriaInstance;
import com.renvedex.framework.LazyTreeNode;
import com.renvedex.framework.ServiceLocator;
import com.renvedex.service.I2b2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Example of the framework: expands the concept tree below a path (default \0000RxNorm\, as the
 * mapper's RxNorm run writes it) a few levels deep, then saves, finds, updates and deletes
 * concepts of its own under \Example\ through the service registered in ServiceLocator.
 */
public class FrameworkExample {

    public static void main(String[] args) {
        // The literal is \0000RxNorm\ with two backslashes, so by the count in
        // DataDiscoveryService.findChildren its children sit on hlevel 1.
        String root = args.length > 0 ? args[0] : "\\0000RxNorm\\";
        print(new LazyTreeNode(BaseConstants.BAR_FOLDER, root, root, false), 0, 4);

        BaseService service = (BaseService) ServiceLocator.getInstance().getService(BaseConstants.DATA_DISCOVERY_SERVICE);
        System.out.println("next level number: " + service.generateNextVal("I2b2", "hlevel"));
        // hlevel is the backslash count minus two, so \Example\ is 0 and \Example\Alpha\ is 1.
        // Visual attributes starting with L make the two children leaves for findChildren.
        service.save(concept("\\Example\\", "Example", 0, "CA"));
        service.save(concept("\\Example\\Beta\\", "Beta", 1, "LA"));
        service.save(concept("\\Example\\Alpha\\", "Alpha", 1, "LA"));
        I2b2 alpha = (I2b2) service.findById(I2b2.class, "\\Example\\Alpha\\");
        System.out.println("found by id: " + alpha.getName());
        alpha.setName("Alpha (renamed)");
        service.saveOrUpdate(alpha);

        List<CriteriaInstance> criteria = new ArrayList<CriteriaInstance>();
        // In Java source this is \\Example\\%, with backslashes doubled as findChildren doubles
        // them because backslash is LIKE's escape. It matches every path under \Example\.
        criteria.add(new CriteriaInstance(BaseConstants.LIKE_RESTRICTION, "fullName", "\\\\Example\\\\%"));
        // Level 1 keeps Alpha and Beta and drops \Example\ itself, which is on level 0.
        criteria.add(new CriteriaInstance(BaseConstants.EQUAL_RESRICTION, "hlevel", BigDecimal.ONE));
        // false gives descending name order, so Beta prints before Alpha (renamed).
        for (Object row : service.findByCriteria(I2b2.class, criteria, "name", false)) {
            System.out.println("level 1 under \\Example\\, name descending: " + ((I2b2) row).getName());
        }
        System.out.println("rows in I2B2: " + service.findAll(I2b2.class).size());
        print(new LazyTreeNode(BaseConstants.BAR_FOLDER, "Example", "\\Example\\", false), 0, 2);
        for (String path : new String[] {"\\Example\\Alpha\\", "\\Example\\Beta\\", "\\Example\\"}) {
            service.delete(service.findById(I2b2.class, path));
        }
        System.out.println("rows in I2B2 after delete: " + service.findAll(I2b2.class).size());
    }

    /**
     * synonymCd is N because findChildren lists only rows with that code.
     */
    private static I2b2 concept(String path, String name, int level, String visualAttributes) {
        I2b2 concept = new I2b2();
        concept.setFullName(path);
        concept.setName(name);
        concept.setHlevel(new BigDecimal(level));
        concept.setSynonymCd("N");
        concept.setVisualAttributes(visualAttributes);
        return concept;
    }

    /**
     * Indents two spaces per depth and stops at a leaf or at maxDepth, so print(root, 0, 4) shows
     * the root and up to four levels below it.
     */
    private static void print(LazyTreeNode node, int depth, int maxDepth) {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            indent.append("  ");
        }
        System.out.println(indent + node.getDescription() + " [" + node.getType() + "] " + node.getIdentifier());
        if (depth < maxDepth && !node.isLeaf()) {
            for (Object child : node.getChildren()) {
                print((LazyTreeNode) child, depth + 1, maxDepth);
            }
        }
    }
}
