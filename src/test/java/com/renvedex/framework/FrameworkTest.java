/*
 * Tests for LazyTreeNode and BaseService, run against the PG* database. BaseService comes from
 * ServiceLocator. The database is reset before each test, so every test starts from empty i2b2
 * schemas. LazyTreeNode builds its children from i2b2metadata.i2b2 rows. BaseService saves, finds,
 * updates, deletes and queries I2b2 concepts. The helpers build INSERT statements, unsaved I2b2
 * objects and one-line summaries, and the assertions compare against these.
 */
package com.renvedex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvedex.I2b2TestDb;
import com.renvedex.service.I2b2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The concept tree and BaseService persistence through ServiceLocator, on the PG* database. */
public class FrameworkTest {

    private BaseService service;

    @Before
    public void setUp() throws Exception {
        // With no extra SQL the tables start empty, which the first generateNextVal assertion
        // (expecting 1) relies on.
        I2b2TestDb.reset();
        service = (BaseService) ServiceLocator.getInstance().getService(BaseConstants.DATA_DISCOVERY_SERVICE);
    }

    /**
     * Builds the INSERT by pasting the values between single quotes, so a value must not itself
     * contain a quote; backslashes in paths reach the database as written.
     */
    private static String row(int level, String path, String name, String synonym, String attributes) {
        return "INSERT INTO i2b2metadata.i2b2 (c_hlevel, c_fullname, c_name, c_synonym_cd, c_visualattributes) VALUES ("
                + level + ", '" + path + "', '" + name + "', '" + synonym + "', '" + attributes + "')";
    }

    /**
     * The full name is the key that findById looks up; every concept built here is a non-synonym
     * with LA attributes.
     */
    private static I2b2 concept(String path, String name, int level) {
        I2b2 concept = new I2b2();
        concept.setFullName(path);
        concept.setName(name);
        concept.setHlevel(new BigDecimal(level));
        concept.setSynonymCd("N");
        concept.setVisualAttributes("LA");
        return concept;
    }

    /**
     * Joins with "," and no space, unlike I2b2TestDb.column, which uses ", ".
     */
    private static String names(List<Object> rows) {
        List<String> names = new ArrayList<String>();
        for (Object row : rows) {
            names.add(((I2b2) row).getName());
        }
        return String.join(",", names);
    }

    /**
     * Each node becomes "description type identifier;", so the expected strings also fix the order
     * of the children.
     */
    private static String describe(List<?> nodes) {
        StringBuilder out = new StringBuilder();
        for (Object o : nodes) {
            LazyTreeNode node = (LazyTreeNode) o;
            out.append(node.getDescription()).append(' ').append(node.getType()).append(' ')
                    .append(node.getIdentifier()).append(';');
        }
        return out.toString();
    }

    @Test
    public void lazyTreeNodeLoadsItsChildrenFromTheDatabaseOnFirstAccessOnly() throws Exception {
        String root = "\\0000RxNorm\\";
        // Besides the wanted children, the rows hold cases that must be left out: a synonym row, a
        // row under the sibling root \0000RxNormX\ that shares the prefix, and deeper descendants.
        // The Aspirin leaf is inserted before its level-3 parent.
        I2b2TestDb.reset(row(0, root, "RxNorm", "N", "CA"),
                row(1, root + "00000000IN\\", "Ingredient", "N", "FA"),
                row(1, root + "00000000DF\\", "Dose Form", "N", "FA"),
                row(1, root + "00000000XX\\", "Synonym", "Y", "FA"),
                row(1, "\\0000RxNormX\\00000000IN\\", "Elsewhere", "N", "FA"),
                row(2, root + "00000000IN\\000000000A\\", "A", "N", "FA"),
                row(4, root + "00000000IN\\000000000A\\00000000As\\0000900001\\", "Aspirin", "N", "LA"),
                row(3, root + "00000000IN\\000000000A\\00000000As\\", "As", "N", "FA"),
                row(1, "\\Zoo_A\\B\\", "B", "N", "FA"), row(1, "\\ZooXA\\C\\", "C", "N", "FA"));
        LazyTreeNode node = new LazyTreeNode(BaseConstants.BAR_FOLDER, "RxNorm", root, false);
        // Only the two non-synonym level-1 rows directly under the root appear, and Dose Form
        // comes first although it was inserted after Ingredient; FA rows show as bar-folder.
        String expected = "Dose Form bar-folder \\0000RxNorm\\00000000DF\\;"
                + "Ingredient bar-folder \\0000RxNorm\\00000000IN\\;";
        assertEquals(expected, describe(node.getChildren()));
        // The level-4 LA row under the As folder shows as a document, not a bar-folder.
        LazyTreeNode folder = new LazyTreeNode(BaseConstants.BAR_FOLDER, "As", root + "00000000IN\\000000000A\\00000000As\\", false);
        assertEquals("Aspirin document \\0000RxNorm\\00000000IN\\000000000A\\00000000As\\0000900001\\;",
                describe(folder.getChildren()));
        // _ and % in the path match only themselves
        assertEquals("B bar-folder \\Zoo_A\\B\\;", describe(new LazyTreeNode(BaseConstants.BAR_FOLDER, "Zoo", "\\Zoo_A\\", false).getChildren()));

        // After the database is emptied, the same node still returns its first list, so children
        // are read once and then kept.
        I2b2TestDb.reset();
        assertEquals(expected, describe(node.getChildren()));
        // A document node created with true, on a path that has no rows, returns an empty list
        // rather than null.
        assertTrue(new LazyTreeNode(BaseConstants.DOCUMENT, "Aspirin", root + "x\\", true).getChildren().isEmpty());
    }

    @Test
    public void baseServiceSavesFindsUpdatesAndDeletes() throws Exception {
        // Returns one above the column's highest value: 1 on the empty table, then max(0, 3) + 1 =
        // 4 after the two saves.
        assertEquals(BigDecimal.ONE, service.generateNextVal("I2b2", "hlevel"));
        service.save(concept("\\A\\", "A", 0));
        service.save(concept("\\A\\B\\", "B", 3));
        assertEquals(new BigDecimal(4), service.generateNextVal("I2b2", "hlevel"));

        I2b2 b = (I2b2) service.findById(I2b2.class, "\\A\\B\\");
        assertEquals("B", b.getName());
        b.setName("B2");
        // saveOrUpdate changes the existing row (B to B2) and inserts the unknown path C; both are
        // checked with direct SQL below.
        service.saveOrUpdate(b);
        service.saveOrUpdate(concept("\\A\\C\\", "C", 1));
        assertEquals("A, B2, C", I2b2TestDb.column("SELECT c_name FROM i2b2metadata.i2b2 ORDER BY 1"));
        assertEquals(3, service.findAll(I2b2.class).size());

        // The delete does not cascade by path: B2 under \A\ stays, and findById then gives null
        // for the deleted key.
        service.delete(service.findById(I2b2.class, "\\A\\"));
        assertNull(service.findById(I2b2.class, "\\A\\"));
        assertEquals("B2, C", I2b2TestDb.column("SELECT c_name FROM i2b2metadata.i2b2 ORDER BY 1"));
    }

    @Test
    public void findByCriteriaAndsRestrictionsSkipsUnknownCodesAndOrders() throws Exception {
        // Saved out of name order, so the ordering assertions cannot pass by insertion order.
        service.save(concept("\\P\\b\\", "b", 1));
        service.save(concept("\\P\\a\\", "a", 1));
        service.save(concept("\\P\\c\\", "c", 2));
        service.save(concept("\\Q\\d\\", "d", 1));
        // The Java literal is the LIKE pattern \\P\\%; with backslash as the LIKE escape, each \\
        // matches one backslash, so the pattern matches paths starting with \P\.
        CriteriaInstance under = new CriteriaInstance(BaseConstants.LIKE_RESTRICTION, "fullName", "\\\\P\\\\%");
        CriteriaInstance level1 = new CriteriaInstance(BaseConstants.EQUAL_RESRICTION, "hlevel", BigDecimal.ONE);
        // GT is not a restriction code the service acts on; the third query shows it is dropped,
        // leaving only level 1 (d, b, a in descending order).
        CriteriaInstance unknown = new CriteriaInstance("GT", "name", "zzz");

        // The restrictions are joined with AND: under \P\ and at level 1 gives a and b, ascending
        // here and descending on the next line.
        assertEquals("a,b", names(service.findByCriteria(I2b2.class, Arrays.asList(under, level1), "name", true)));
        assertEquals("b,a", names(service.findByCriteria(I2b2.class, Arrays.asList(under, level1), "name", false)));
        assertEquals("d,b,a", names(service.findByCriteria(I2b2.class, Arrays.asList(level1, unknown), "name", false)));
        assertEquals("a,b,c", names(service.findByCriteria(I2b2.class, Arrays.asList(under), "name", true)));
        // A null order field still returns every match.
        assertEquals(3, service.findByCriteria(I2b2.class, Arrays.asList(under), null, false).size());

        // a query that fails still closes its session and so its connection
        String connections = "SELECT count(*) FROM pg_stat_activity WHERE datname = current_database()";
        // Counts sessions on this database; column itself opens a connection each time, which adds
        // the same amount to both counts.
        String before = I2b2TestDb.column(connections);
        CriteriaInstance wrongType = new CriteriaInstance(BaseConstants.EQUAL_RESRICTION, "hlevel", "one");
        // Two failing queries ("one" is not a valid hlevel) make any unclosed session show in the
        // count.
        for (int i = 0; i < 2; i++) {
            assertThrows(RuntimeException.class,
                    () -> service.findByCriteria(I2b2.class, Arrays.asList(wrongType), null, true));
        }
        assertEquals(before, I2b2TestDb.column(connections));
    }
}
