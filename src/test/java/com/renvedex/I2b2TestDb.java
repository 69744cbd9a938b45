package com.renvedex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** The test database from the PG* environment variables, with the mapper's i2b2 schemas. */
public final class I2b2TestDb {

    private I2b2TestDb() {
    }

    public static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public static String url() {
        return "jdbc:postgresql://" + env("PGHOST", "127.0.0.1") + ":" + env("PGPORT", "5432") + "/"
                + env("PGDATABASE", "renvedex");
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(url(), env("PGUSER", "renvedex"), env("PGPASSWORD", "renvedex"));
    }

    /** Drops both schemas and creates them again from the shipped script, then runs the given SQL. */
    public static void reset(String... sql) throws Exception {
        String script = new String(Files.readAllBytes(Paths.get("mapper/i2b2_schema.sql")),
                StandardCharsets.UTF_8);
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("DROP SCHEMA IF EXISTS i2b2demodata CASCADE; DROP SCHEMA IF EXISTS i2b2metadata CASCADE");
            st.execute(script);
            for (String s : sql) {
                st.execute(s);
            }
        }
    }

    /** The first column of the query's rows, joined by ", " (SQL NULL as "null"). */
    public static String column(String sql) throws SQLException {
        StringBuilder out = new StringBuilder();
        try (Connection conn = connect(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                out.append(out.length() == 0 ? "" : ", ").append(rs.getString(1));
            }
        }
        return out.toString();
    }
}
