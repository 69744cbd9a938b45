/*
 * Tests the mapper end to end. Each run starts OntoMapInterpreter in its own JVM, whose working
 * folder holds mapper.properties for the PG* database, the schema, the log4j settings and the
 * RxNorm service data. setUp seeds concepts, six observation facts and patient 41. mapping writes
 * a mapping XML and returns its file= argument, and run returns everything the process printed.
 * Each test checks that printed log text together with the rows the mapper left in the
 * i2b2demodata and i2b2metadata tables.
 */
package com.renvedex.mapper.common;

import static com.renvedex.I2b2TestDb.column;
import static com.renvedex.I2b2TestDb.env;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvedex.I2b2TestDb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the mapper as its start command does: a separate JVM whose working directory holds
 * mapper.properties (pointing at the PG* database), the shipped schema, log4j configuration and
 * RxNorm-like data.
 */
public class OntoMapInterpreterTest {

    /**
     * The files are read relative to the test's own working directory, then copied into the run
     * folder.
     */
    private static final String SHIPPED = "mapper/";
    /**
     * Opening column tags only; callers append an expression or constant and the closing tag.
     * NUM_COL maps NVAL_NUM, TXT_COL maps TVAL_CHAR.
     */
    private static final String NUM_COL = "<column sourceColumn=\"NVAL_NUM\" sourceType=\"DOUBLE\" targetColumn=\"NVAL_NUM\" targetType=\"DOUBLE\">";
    private static final String TXT_COL = "<column sourceColumn=\"TVAL_CHAR\" sourceType=\"STRING\" targetColumn=\"TVAL_CHAR\" targetType=\"STRING\">";
    /**
     * Selects source facts by the glucose concept path; facts 1 and 2 in the seed data match it.
     */
    private static final String GLUCOSE = "<sourceConceptSet><sourceConceptPath>\\Lab\\Glucose\\</sourceConceptPath></sourceConceptSet>";

    /**
     * A fresh folder per test holds the run folder, the upload folder and the mapping files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Facts 1 and 2 are glucose and fact 3 is sodium (code LAB:NA). Fact 4 sits exactly at
        // \Medications\, fact 5 below it with another code, and fact 6 is an Aspirin fact on an
        // unrelated path. Patient 41 exists, so a new patient can be told apart from it.
        I2b2TestDb.reset(
                "INSERT INTO i2b2demodata.concept_dimension (concept_cd, concept_path, name_char) VALUES "
                        + "('LAB:GLU', '\\Lab\\Glucose\\', 'Glucose'), ('LAB:NA', '\\Lab\\Sodium\\', 'Sodium'), "
                        + "('MAP:GLU', '\\Mapped\\Glucose\\', 'Mapped'), ('MED', '\\Medications\\', 'Medications')",
                "INSERT INTO i2b2demodata.observation_fact (observation_fact_id, encounter_num, patient_num, concept_cd,"
                        + " concept_path, provider_id, start_date, modifier_cd, tval_char, nval_num, upload_id) VALUES "
                        + "(1, 10, 100, 'LAB:GLU', '\\Lab\\Glucose\\', 'P1', DATE '2024-01-05', '@', 'e', 19.335, 1), "
                        + "(2, 11, 101, 'LAB:GLU', '\\Lab\\Glucose\\', 'P1', DATE '2024-01-06', '@', NULL, 7, 1), "
                        + "(3, 12, 102, 'LAB:NA', '\\Lab\\Sodium\\', 'P1', DATE '2024-01-07', '@', 'E', 140, 1), "
                        + "(4, 13, 100, 'MED', '\\Medications\\', 'P2', DATE '2024-02-01', '@', 'Advil', NULL, 1), "
                        + "(5, 14, 101, 'MED:1', '\\Medications\\Ward\\', 'P2', DATE '2024-02-02', '@', 'Aspirin', NULL, 1), "
                        + "(6, 15, 102, 'OTHER', '\\Other\\', 'P2', DATE '2024-02-03', '@', 'Aspirin', NULL, 1)",
                "INSERT INTO i2b2demodata.patient_dimension (patient_num) VALUES (41)");
        // Becomes the child process's working directory, so relative paths in the properties and
        // in the log4j option resolve inside it.
        dir = tmp.newFolder("run");
        // Each file keeps its relative path, so the service data lands under axis/services in the
        // run folder, which RXNORM_HOST=file:. names.
        for (String name : new String[] {"mapperSchema.xsd", "log4j.properties", "axis/services/RxNormDBService"}) {
            File to = new File(dir, name);
            // The axis/services folders must exist before Files.copy can write into them.
            to.getParentFile().mkdirs();
            Files.copy(Paths.get(SHIPPED + name), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // UPLOAD_DIR is where the stored map path ends up, as the first SQL test checks.
        String props = "JDBC_DRIVER=org.postgresql.Driver\nUPLOAD_DIR=" + tmp.newFolder("upload").getPath() + "\nRXNORM_HOST=file:.\n";
        // Both schemas point at the same database and credentials, the ones I2b2TestDb uses.
        for (String db : new String[] {"I2B2DEMODATA", "I2B2METADATA"}) {
            props += db + "_JDBC_URL=" + I2b2TestDb.url() + "\n" + db + "_DB_USER=" + env("PGUSER", "renvedex") + "\n"
                    + db + "_DB_PASSWORD=" + env("PGPASSWORD", "renvedex") + "\n";
        }
        // Written as ISO-8859-1, the encoding java.util.Properties uses when it loads from a
        // stream.
        Files.write(new File(dir, "mapper.properties").toPath(), props.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Runs the program with the arguments in the run folder and returns what it logged. */
    private String run(String... args) throws Exception {
        String[] cmd = new String[4 + args.length];
        // Same Java and class path as the test, so the mapper classes and the PostgreSQL driver
        // load in the child.
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        // The file: URL is relative, so it resolves against the run folder set as the working
        // directory.
        cmd[3] = "-Dlog4j.configuration=file:log4j.properties";
        String[] all = new String[cmd.length + 1];
        System.arraycopy(cmd, 0, all, 0, 4);
        // The final command line is java, -cp, the class path, the log4j option, the main class,
        // then the given arguments.
        all[4] = OntoMapInterpreter.class.getName();
        System.arraycopy(args, 0, all, 5, args.length);
        // Standard error is merged into the output, so log lines are captured whichever stream
        // they go to.
        Process p = new ProcessBuilder(all).directory(dir).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so the child cannot block on a full pipe;
        // the exit code is not checked.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /** Writes a mapping file and returns its file= argument. */
    private String mapping(String name, String language, String mapType, String target, String sources, String columns)
            throws Exception {
        // Fixed target model: service URL, project 7 named Proj at version 1.0, CDE 42 version 2,
        // plus the caller's target. The provenance carries the name, map type, author and both
        // dates, and the scriptlet carries the given language and column elements.
        String xml = "<mapper><inputSet>" + sources + "</inputSet><targetDataModel>"
                + "<serviceUrl>http://localhost/enc</serviceUrl><projectId>7</projectId><projectName>Proj</projectName>"
                + "<projectVersion>1.0</projectVersion><cdeId>42</cdeId><cdeVersion>2</cdeVersion>" + target
                + "</targetDataModel><provenance><name>" + name + "</name><mapType>" + mapType + "</mapType>"
                + "<author>tester</author><createDate>Jan 5, 2024</createDate><releaseDate>Feb 1, 2024</releaseDate>"
                + "</provenance><scriptlet language=\"" + language + "\">" + columns + "</scriptlet></mapper>";
        // Written to the folder's root, outside the run folder, as a file named after the map.
        File file = new File(tmp.getRoot(), name + ".xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return "file=" + file.getPath();
    }

    /**
     * An SQL map of type ON with two source sets, one by glucose path and one by the sodium code.
     * It multiplies NVAL_NUM by 10 and sets a constant text containing a single quote.
     */
    private String glucoseSql(String name) throws Exception {
        return mapping(name, "SQL", "ON", "<targetConceptPath>\\Mapped\\Glucose\\</targetConceptPath>",
                GLUCOSE + "<sourceConceptSet><sourceConceptCode>LAB:NA</sourceConceptCode></sourceConceptSet>",
                NUM_COL + "<expression>NVAL_NUM * 10</expression></column>" + TXT_COL + "<constant>it's</constant></column>");
    }

    @Test
    public void sqlFileMappingWritesMapAndOneFactPerObservation() throws Exception {
        // Three records: glucose facts 1 and 2 plus sodium fact 3, picked by its code.
        String out = run(glucoseSql("sqlmap"));
        assertTrue(out, out.contains("No. of records loaded : 3"));
        // Map 1 with its name and type, both provenance dates stored as dates, and a last run date
        // of today, which appears as true.
        assertEquals("1sqlmapON2024-01-052024-02-01true", column("SELECT map_id || map_name || map_type_cd || create_date"
                + " || release_date || (last_run_date = current_date) FROM i2b2demodata.map_dimension"));
        assertTrue(column("SELECT map_path FROM i2b2demodata.map_dimension").endsWith("upload" + File.separator + "sqlmap.xml"));
        // One row per source set, numbered 1 and 2; concat_ws skips the NULL path or code, so each
        // row shows only its own selector.
        assertEquals("1 1 \\Lab\\Glucose\\, 2 1 LAB:NA", column("SELECT concat_ws(' ', map_src_concept_id, map_id,"
                + " source_concept_path, source_concept_cd) FROM i2b2demodata.map_src_concept_set ORDER BY 1"));
        // Each value is times 10: 19.335 gives 193.35, 7 gives 70, 140 gives 1400, printed at the
        // column's five decimals. All three take the target's MAP:GLU concept, and the quoted
        // constant arrives intact.
        assertEquals("1 10 MAP:GLU \\Mapped\\Glucose\\ 193.35000 it's 1, 2 11 MAP:GLU \\Mapped\\Glucose\\ 70.00000 it's 1, "
                + "3 12 MAP:GLU \\Mapped\\Glucose\\ 1400.00000 it's 1", column("SELECT concat_ws(' ', observation_fact_id,"
                + " encounter_num, concept_cd, concept_path, nval_num, tval_char, map_id) FROM i2b2demodata.map_data_fact"
                + " WHERE map_date = current_date ORDER BY observation_fact_id"));
        // The target concept's encoding code joins project name, CDE id and CDE version:
        // Proj_42_2.
        assertEquals("Proj_42_2", column("SELECT encoding_cd FROM i2b2demodata.concept_dimension WHERE concept_cd = 'MAP:GLU'"));
        // The three-table cross join yields one line because each encoding table holds one row.
        assertEquals("1 http://localhost/enc 1 7 1.0 1 Proj_42_2", column("SELECT concat_ws(' ', s.encoding_service_id,"
                + " s.service_url, p.encoding_project_id, p.project_id, p.project_version, l.encoding_project_id, l.encoding_cd)"
                + " FROM i2b2demodata.encoding_service s, i2b2demodata.encoding_project p, i2b2demodata.encoding_project_link l"));
    }

    @Test
    public void jexlMappingEvaluatesEachColumnWithTheSourceValueBound() throws Exception {
        // Each expression sees the source row's column value under the column's name, here
        // NVAL_NUM and TVAL_CHAR.
        String out = run(mapping("jexl", "JEXL", "ON", "<targetConceptPath>\\Mapped\\Glucose\\</targetConceptPath>", GLUCOSE,
                NUM_COL + "<expression>NVAL_NUM * 2</expression></column>"
                        + TXT_COL + "<expression>TVAL_CHAR.toUpperCase()</expression></column>"));
        // Only the two glucose facts match this single path-based source set.
        assertTrue(out, out.contains("No. of records loaded : 2"));
        // 19.335 × 2 = 38.67 with e upper-cased to E; fact 2 has NULL text, which concat_ws drops,
        // leaving just 14.00000.
        assertEquals("38.67000 E, 14.00000", column("SELECT concat_ws(' ', nval_num, tval_char)"
                + " FROM i2b2demodata.map_data_fact ORDER BY observation_fact_id"));
    }

    @Test
    public void aggregateMappingWritesOneRowPerConceptPathForANewPatient() throws Exception {
        // Map type AG with an SQL aggregate over the glucose facts: (19.335 + 7) / 2 = 13.1675.
        String out = run(mapping("aggr", "SQL", "AG", "<targetConceptPath>\\Mapped\\Glucose\\</targetConceptPath>", GLUCOSE,
                NUM_COL + "<expression>AVG(NVAL_NUM)</expression></column>" + TXT_COL + "<constant>mean</constant></column>"));
        assertTrue(out, out.contains("No. of records loaded : 1"));
        // Patient 42, one above the only seeded patient 41, carries the single aggregate row,
        // shown as 13.16750.
        assertEquals("\\Mapped\\Glucose\\ MAP:GLU 42 13.16750 mean 1", column("SELECT concat_ws(' ', concept_path, concept_cd,"
                + " patient_num, nval_num, tval_char, map_id) FROM i2b2demodata.map_aggr_fact"));
        // The new patient is recorded in patient_dimension with the Aggregate_Map source system
        // and NA as its location path.
        assertEquals("Aggregate_Map NA", column("SELECT sourcesystem_cd || ' ' || statecityzip_path"
                + " FROM i2b2demodata.patient_dimension WHERE patient_num = 42"));
        // An aggregate map writes no per-observation facts.
        assertEquals(0, Integer.parseInt(column("SELECT count(*) FROM i2b2demodata.map_data_fact")));
    }

    @Test
    public void idRunsTheStoredMapAgainWithoutANewMapOrEncodingRows() throws Exception {
        // The first run creates map 1, which id=1 then reads back from the database.
        run(glucoseSql("again"));
        String out = run("id=1");
        assertTrue(out, out.contains("No. of records loaded : 3"));
        assertEquals("1", column("SELECT count(*) FROM i2b2demodata.map_dimension"));
        assertEquals("2", column("SELECT count(*) FROM i2b2demodata.map_src_concept_set"));
        // Six rows means the second run added its three facts beside the first three, each under
        // map 1.
        assertEquals("6", column("SELECT count(*) FROM i2b2demodata.map_data_fact WHERE map_id = 1"));
        // Running by id adds no map, source-set or encoding rows.
        assertEquals("1 1 1 1", column("SELECT concat_ws(' ', (SELECT count(*) FROM i2b2demodata.encoding_dimension),"
                + " (SELECT count(*) FROM i2b2demodata.encoding_service), (SELECT count(*) FROM i2b2demodata.encoding_project),"
                + " (SELECT count(*) FROM i2b2demodata.encoding_project_link))"));
    }

    @Test
    public void rxNormWritesRelatedConceptsOntologyAndFactsOnce() throws Exception {
        // An RX_NORM map with an empty target, whose text expression names a drug instead of
        // reading the fact.
        String arg = mapping("rx", "RX_NORM", "ON", "", "<sourceConceptSet><sourceConceptPath>\\Medications\\</sourceConceptPath></sourceConceptSet>",
                TXT_COL + "<expression>Ibuprofen Lysine 10 MG/ML Injectable Solution</expression></column>");
        String out = run(arg);
        // Four records, as many as the RxNorm concepts asserted next.
        assertTrue(out, out.contains("No. of records loaded : 4"));
        // Leaf path of the ingredient concept: root, category folder, two narrower folders, then
        // the concept.
        String ingredient = "\\0000RxNorm\\00000000IN\\000000000I\\00000000Ib\\0000900002\\";
        assertEquals("RxNorm:DF|900011, RxNorm:IN|900002, RxNorm:PIN|900003, RxNorm:SCDF|900022",
                column("SELECT concept_cd FROM i2b2demodata.concept_dimension WHERE sourcesystem_cd = 'RxNorm' ORDER BY 1"));
        assertEquals("13 RxNorm:IN|900002 " + ingredient + " Ibuprofen 1 RxNorm", column("SELECT concat_ws(' ', encounter_num,"
                + " concept_cd, concept_path, tval_char, map_id, sourcesystem_cd) FROM i2b2demodata.map_data_fact WHERE concept_cd LIKE '%|900002'"));
        // The ontology holds the CA root at level 0, FA folders at levels 1 to 3 and the LA leaf
        // at level 4. Only the leaf carries a base code, the same code as its concept.
        assertEquals("0 \\0000RxNorm\\ RxNorm CA null, 1 \\0000RxNorm\\00000000IN\\ Ingredient FA null, "
                + "2 \\0000RxNorm\\00000000IN\\000000000I\\ I FA null, 3 \\0000RxNorm\\00000000IN\\000000000I\\00000000Ib\\ Ib FA null, "
                + "4 " + ingredient + " Ibuprofen LA RxNorm:IN|900002", column("SELECT concat_ws(' ', c_hlevel, c_fullname, c_name,"
                + " c_visualattributes, coalesce(c_basecode, 'null')) FROM i2b2metadata.i2b2"
                + " WHERE c_hlevel = 0 OR c_fullname LIKE '%00000000IN%' ORDER BY c_hlevel"));
        // One level-1 category folder for each of the four concept types.
        assertEquals("Clinical Drug Form, Dose Form, Ingredient, Precise Ingredient",
                column("SELECT c_name FROM i2b2metadata.i2b2 WHERE c_hlevel = 1 ORDER BY 1"));
        // The root is registered once in table_access under the RxNorm table code.
        assertEquals("RxNorm \\0000RxNorm\\ CA", column("SELECT concat_ws(' ', c_table_cd, c_fullname, c_visualattributes) FROM i2b2metadata.table_access"));

        // Running the stored map again loads nothing and leaves every count as it was, so the
        // related concepts, ontology and facts are written only once.
        out = run("id=1");
        assertTrue(out, out.contains("No. of records loaded : 0"));
        assertEquals("4 4 17 1", column("SELECT concat_ws(' ', (SELECT count(*) FROM i2b2demodata.map_data_fact),"
                + " (SELECT count(*) FROM i2b2demodata.concept_dimension WHERE sourcesystem_cd = 'RxNorm'),"
                + " (SELECT count(*) FROM i2b2metadata.i2b2), (SELECT count(*) FROM i2b2metadata.table_access))"));
    }

    @Test
    public void rxNormBulkReadsTheDrugFromEachObservationUnderThePathPrefix() throws Exception {
        // RX_NORM_BULK with a bare text column: the drug name comes from each observation's
        // TVAL_CHAR.
        String out = run(mapping("bulk", "RX_NORM_BULK", "ON", "", "<sourceConceptSet><sourceConceptPath>\\Medications\\</sourceConceptPath></sourceConceptSet>",
                TXT_COL + "</column>"));
        // Two records: fact 4 at \Medications\ and fact 5 at \Medications\Ward\ under the prefix;
        // fact 6 has an Aspirin value but lies on another path.
        assertTrue(out, out.contains("No. of records loaded : 2"));
        assertEquals("13 RxNorm:IN|900002 Ibuprofen, 14 RxNorm:SCDF|900020 Aspirin Oral Tablet", column("SELECT concat_ws(' ',"
                + " encounter_num, concept_cd, tval_char) FROM i2b2demodata.map_data_fact ORDER BY encounter_num"));
    }

    @Test
    public void wrongArgumentsLogTheUsageAndWriteNothing() throws Exception {
        // The usage text that follows both argument errors.
        String usage = "Usage: id=<map_id> or file=<filename>";
        // No argument, an unknown key, bare words without "=", an unknown map id and a missing
        // file each log their own message.
        assertTrue(run().contains("Insufficient arguments - Filename or Map Id required. " + usage));
        assertTrue(run("map=3").contains("Incorrect parameters - Filename or Map Id required. " + usage));
        assertTrue(run("x").contains("Incorrect parameters"));
        assertTrue(run("id").contains("Incorrect parameters"));
        assertTrue(run("file").contains("Incorrect parameters"));
        assertTrue(run("id=9").contains("Map info retrieval failure.."));
        assertTrue(run("file=" + new File(tmp.getRoot(), "missing.xml")).contains("does not exist"));
        // None of the failed runs stored a map.
        assertEquals("0", column("SELECT count(*) FROM i2b2demodata.map_dimension"));
    }

    @Test
    public void mappingFailingTheSchemaIsNotLoaded() throws Exception {
        // PERL is not a language the schema allows, so the file is rejected before anything is
        // stored.
        String out = run(mapping("bad", "PERL", "ON", "", GLUCOSE, NUM_COL + "</column>"));
        assertTrue(out, out.contains("Mapper xml load failure.."));
        assertEquals("0", column("SELECT count(*) FROM i2b2demodata.map_dimension"));
    }

    @Test
    public void missingConceptPathsAbortBeforeAnyRowIsWritten() throws Exception {
        // The target path has no concept_dimension row; the second run has a valid target but an
        // unknown source path.
        String out = run(mapping("nopath", "SQL", "ON", "<targetConceptPath>\\Nowhere\\</targetConceptPath>", GLUCOSE, NUM_COL + "</column>"));
        assertTrue(out, out.contains("Target concept path does not exist in the database.."));
        out = run(mapping("nosrc", "SQL", "ON", "<targetConceptPath>\\Mapped\\Glucose\\</targetConceptPath>",
                "<sourceConceptSet><sourceConceptPath>\\Lab\\None\\</sourceConceptPath></sourceConceptSet>", NUM_COL + "</column>"));
        assertTrue(out, out.contains("Source concept path does not exist in the database.."));
        // Neither run wrote a map, source set, fact or encoding row.
        assertEquals("0 0 0 0", column("SELECT concat_ws(' ', (SELECT count(*) FROM i2b2demodata.map_dimension),"
                + " (SELECT count(*) FROM i2b2demodata.map_src_concept_set), (SELECT count(*) FROM i2b2demodata.map_data_fact),"
                + " (SELECT count(*) FROM i2b2demodata.encoding_dimension))"));
    }
}
