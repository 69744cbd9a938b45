/*
 * Example on the stand-in driver and server (not part of the driver): copies rows into an
 * allpages (APL) and a data-only (DOL) table, prints what the server received, and logs in with
 * the right and a wrong encrypted password.
 */
package com.sybase.jdbc3.jdbc;

import com.sybase.jdbc3.tds.StandInServer;

import java.sql.SQLException;
import java.util.Arrays;

public class BulkCopyExample
{
    public static void main(String[] args) throws SQLException
    {
        StandInServer server = new StandInServer("shop", "s3cret", "ISO-8859-1");
        // name, datatype, usertype, nullable, size, precision, scale, default, identity
        server.addTable("shop", "parts", 0, 2048,
            new Object[] {"id", 56, 7, 0, 4, 0, 0, null, 0},
            new Object[] {"name", 39, 2, 1, 8, 0, 0, null, 0},
            new Object[] {"qty", 52, 6, 0, 2, 0, 0, "DEFAULT 5", 0},
            new Object[] {"owner", 39, 2, 1, 12, 0, 0, "DEFAULT user_name()", 0});
        server.addTable("db1", "notes", 1, 2048,
            new Object[] {"nid", 63, 10, 0, 6, 10, 0, null, 1},
            new Object[] {"price", 60, 11, 0, 8, 0, 0, null, 0},
            new Object[] {"memo", 39, 2, 1, 10, 0, 0, null, 0},
            new Object[] {"body", 35, 19, 1, 16, 0, 0, null, 0},
            new Object[] {"code", 47, 1, 0, 4, 0, 0, null, 0});

        SybConnection conn = new SybConnection(server, "ann", "s3cret");
        System.out.println("login as ann with the right password: ok");

        SybPreparedStatement apl = conn.prepareStatement("insert into parts (id, name) values (?, ?)");
        apl.setObject(1, 1);
        apl.setObject(2, "bolt");
        apl.addBatch();
        apl.setObject(1, 2);
        apl.setObject(2, "washer-long");
        apl.addBatch();
        System.out.println("APL counts " + Arrays.toString(apl.executeBatch()));

        SybPreparedStatement dol = conn.prepareStatement(
            "insert into db1.dbo.notes (nid, price, memo, body, code) values (?, ?, ?, ?, ?)");
        Object[][] rows = {{10, 1.25, "hi", "text", "ab"}, {11, 2.5, null, null, "xyz"}};
        for (Object[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                dol.setObject(i + 1, row[i]);
            }
            dol.addBatch();
        }
        System.out.println("DOL counts " + Arrays.toString(dol.executeBatch()));

        System.out.println("server received:");
        for (String s : server.received) {
            System.out.println("  " + s);
        }
        try {
            new SybConnection(server, "ann", "wrong");
        } catch (SQLException ex) {
            System.out.println("login as ann with a wrong password: " + ex.getMessage());
        }
    }
}
