/*
 * Checks that a batch of parameterized inserts on SybPreparedStatement reaches a StandInServer as
 * bulk-copy traffic. The server's received list is compared entry by entry with the expected
 * commands and rows, each row written as "row <hex>". Tables are declared with addTable; its third
 * argument picks the row layout, 0 for the APL tests and 1 for the DOL ones. Traced through the
 * expected rows, every row starts with its length, and offsets count from the byte after that
 * length. For example, in the first test "bolt" sits at bytes 8 to 11, so its end offset is 0c and
 * the length 0f adds the three-byte offset table.
 */
package com.sybase.jdbc3.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sybase.jdbc3.tds.StandInServer;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import org.junit.Test;

public class BulkCopyTest
{
    /**
     * A column description; the fifth entry is the size, the eighth the default clause and the
     * ninth 1 only for an identity column.
     */
    private static final Object[] ID = {"id", 56, 7, 0, 4, 0, 0, null, 0};

    private static Object[] varchar(String name, int size, String dflt)
    {
        // Builds a nullable variable-length column description in which the caller picks only the
        // name, the size and the default.
        return new Object[] {name, 39, 2, 1, size, 0, 0, dflt, 0};
    }

    private static String row(String spacedHex)
    {
        // Spaces in the expected hex only group the fields for reading and are removed before
        // comparing.
        return "row " + spacedHex.replace(" ", "");
    }

    /** Runs one batch of rows on a fresh connection and answers the row counts. */
    private static int[] copy(StandInServer server, String sql, Object[]... rows) throws SQLException
    {
        // Each call logs in anew as ann with the password the server was built with, so each batch
        // starts its own bulk-copy exchange.
        SybPreparedStatement stmt = new SybConnection(server, "ann", "pw").prepareStatement(sql);
        for (Object[] r : rows) {
            for (int i = 0; i < r.length; i++) {
                stmt.setObject(i + 1, r[i]);
            }
            stmt.addBatch();
        }
        // One count per added row, in batch order.
        return stmt.executeBatch();
    }

    private static StandInServer server()
    {
        return new StandInServer("shop", "pw", "ISO-8859-1");
    }

    @Test
    public void batchReachesServerBetweenInsertBulkCommandsInAplRowLayout() throws Exception
    {
        StandInServer s = server();
        s.addTable("shop", "t1", 0, 2048, ID, varchar("name", 8, null));
        // The two rows of this batch share one insert bulk, and after them a second insert bulk
        // with nodescribe and "end of bulk" close the batch.
        int[] counts = copy(s, "insert into t1 (id, name) values (?, ?)",
            new Object[] {1, "bolt"}, new Object[] {2, "nut"});
        assertArrayEquals(new int[] {1, 1}, counts);
        assertEquals(Arrays.asList(
            "insert bulk shop..t1 with arrayinsert",
            // length, var count, 0, fixed id, length, data, offset count, offsets last first
            row("000f 01 00 00000001 000f 626f6c74 02 0c 08"),
            row("000e 01 00 00000002 000e 6e7574 02 0b 08"),
            "insert bulk shop..t1 with  arrayinsert,nodescribe",
            "end of bulk"), s.received);

        // a name qualified by its owner alone stays in the connection's database
        copy(s, "insert into dbo.t1 (id, name) values (?, ?)", new Object[] {3, "x"});
        // Index 5 is the first entry of the new batch, after the previous batch's five entries.
        assertEquals("insert bulk shop..t1 with arrayinsert", s.received.get(5));
    }

    @Test
    public void dolRowDropsTrailingEmptyVariableColumnsAndFlagsInnerOnes() throws Exception
    {
        StandInServer s = server();
        s.addTable("shop", "t2", 1, 2048, ID, varchar("a", 5, null), varchar("b", 5, null));
        copy(s, "insert into t2 values (?, ?, ?)",
            new Object[] {1, "x", null}, new Object[] {2, null, null}, new Object[] {3, null, "y"},
            new Object[] {4, "", null});
        // Row 1's trailing null b is dropped, so only one variable column is counted. Row 2 has no
        // variable data at all and is just its ten header and id bytes. In row 3 the inner null a
        // keeps an offset entry, 200c, at the same position 0c as y.
        assertEquals(Arrays.asList(
            row("000f 0000 0000 0001 00000001 000f 78 000c"),
            row("000a 0000 0000 0000 00000002"),
            row("0011 0000 0000 0002 00000003 0011 79 000c 200c"),
            // an empty string is the one space that was counted
            row("000f 0000 0000 0001 00000004 000f 20 000c")), s.received.subList(1, 5));
    }

    @Test
    public void aplOffsetsPast256BytesUseTheAdjustmentTable() throws Exception
    {
        StandInServer s = server();
        s.addTable("shop", "big", 0, 2048, ID, varchar("v1", 300, null), varchar("v2", 10, null));
        // The 300 bytes of v1 push the later offsets past one byte: 308 becomes 308-256 = 52 =
        // 0x34, and 310 becomes 54 = 0x36.
        copy(s, "insert into big values (?, ?, ?)", new Object[] {7, "x".repeat(300), "xy"});
        // offsets 8, 308 and 310 are sent as 08, 34, 36 with one adjustment at variable column 2
        assertEquals(row("013b 02 00 00000007 013b" + "78".repeat(300) + "7879 03 02 36 34 08"),
            s.received.get(1));
    }

    @Test
    public void textAndImageFollowTheRowWithTheirOffsets() throws Exception
    {
        StandInServer s = server();
        s.addTable("shop", "pics", 0, 2048, ID, new Object[] {"pic", 34, 20, 1, 16, 0, 0, null, 0});
        s.addTable("shop", "docs", 1, 2048, ID, new Object[] {"body", 35, 19, 1, 16, 0, 0, null, 0});
        copy(s, "insert into pics values (?, ?)", new Object[] {1, new byte[] {1, 2, 3}});
        copy(s, "insert into docs values (?, ?)", new Object[] {1, "text"}, new Object[] {2, null});
        // The text or image column's 16-byte slot in the row holds zeros; the data follows after
        // the offset table, where 22 and 23 are the columns' type codes 34 and 35 and fe is 255-1
        // for column index 1.
        String pointer = "00".repeat(16);
        // after the offset table: 0, datatype, 255 - column index, offset, length, data
        assertEquals(row("001b 01 00 00000001 001b" + pointer + "02 18 08 0000 22 fe 0008 00000003 010203"),
            s.received.get(1));
        // The docs batch starts at index 4 with its insert bulk, after the four entries of the
        // pics batch.
        assertEquals(row("001e 0000 0000 0001 00000001 001e" + pointer + "000c 0000 23 fe 000c 00000004 74657874"),
            s.received.get(5));
        // a null text after a text value in the same batch is a row without variable columns
        assertEquals(row("000a 0000 0000 0000 00000002"), s.received.get(6));

        // a text stream longer than one 2048-byte read is sent whole
        byte[] text = "abcdefghij".repeat(300).getBytes(StandardCharsets.US_ASCII);
        copy(s, "insert into docs values (?, ?)", new Object[] {3, new ByteArrayInputStream(text)});
        // The third docs batch puts its row at index 10; 0bb8 is 3000, the full length of the
        // stream.
        assertTrue(s.received.get(10).endsWith("00000bb8" + HexFormat.of().formatHex(text)));
    }

    @Test
    public void moneyIsSentInExactTenThousandths() throws Exception
    {
        StandInServer s = server();
        s.addTable("shop", "pay", 1, 2048, ID, new Object[] {"m", 60, 11, 0, 8, 0, 0, null, 0},
            new Object[] {"sm", 122, 21, 0, 4, 0, 0, null, 0}, new Object[] {"mn", 110, 11, 1, 8, 0, 0, null, 0});
        // The double 19.99 still arrives as exactly 199900 (0x30cdc), and the string "0.57" as
        // 5700 (0x1644). The nullable mn column goes after the variable-length marker, at offset
        // 0018.
        copy(s, "insert into pay values (?, ?, ?, ?)", new Object[] {1, 19.99, "0.57", 19.99});
        // 199900, 5700, then 199900 among the variable columns
        assertEquals(row("0022 0000 0000 0001 00000001 0000000000030cdc 00001644 0022 0000000000030cdc 0018"),
            s.received.get(1));
    }

    @Test
    public void charValuesLongerThanTheColumnAreCut() throws Exception
    {
        StandInServer s = server();
        s.addTable("shop", "codes", 1, 2048, new Object[] {"code", 47, 1, 0, 4, 0, 0, null, 0},
            varchar("name", 3, null));
        copy(s, "insert into codes values (?, ?)", new Object[] {"abcdef", "uvwxyz"});
        // The fixed code column of size 4 keeps "abcd", and the varchar of size 3 keeps "uvw".
        assertEquals(row("0011 0000 0000 0001 61626364 0011 757677 000c"), s.received.get(1));
    }

    @Test
    public void leftOutColumnsTakeLiteralAndFunctionDefaults() throws Exception
    {
        StandInServer s = server();
        s.addTable("shop", "d", 0, 2048, ID, new Object[] {"qty", 52, 6, 0, 2, 0, 0, "DEFAULT 5", 0},
            varchar("note", 8, "DEFAULT 'none'"), varchar("who", 8, "DEFAULT user_name()"),
            varchar("db", 8, "DEFAULT db_name()"));
        copy(s, "insert into d (id) values (?)", new Object[] {1});
        // Function defaults are resolved first by one query, so insert bulk is entry 1 and the row
        // is entry 2.
        assertEquals("select user_name() select db_name()", s.received.get(0));
        // qty gets 5, note gets "none", who gets the login user "ann" and db gets the database
        // "shop"; the offsets 0a, 0e, 11 and 15 are 10, 14, 17 and 21, listed last first.
        assertEquals(row("001a 03 00 00000001 0005 001a 6e6f6e65 616e6e 73686f70 04 15 11 0e 0a"),
            s.received.get(2));

        s.addTable("shop", "e", 0, 2048, ID, varchar("x", 8, "DEFAULT nosuch()"));
        // A default function the code does not resolve makes the copy fail with SQLException.
        assertThrows(SQLException.class, () -> copy(s, "insert into e (id) values (?)", new Object[] {1}));
    }

    @Test
    public void givenIdentityValueTurnsOnIdentityInsertOtherwiseZerosAreSent() throws Exception
    {
        StandInServer s = server();
        s.addTable("db1", "notes", 1, 2048, new Object[] {"nid", 63, 10, 0, 6, 10, 0, null, 1},
            new Object[] {"code", 47, 1, 0, 2, 0, 0, null, 0});
        // The db1.dbo.notes name is sent as db1..notes.
        copy(s, "insert into db1.dbo.notes (nid, code) values (?, ?)", new Object[] {10, "ab"});
        copy(s, "insert into db1.dbo.notes (code) values (?)", new Object[] {"ab"});
        List<String> r = s.received;
        // A given identity value is wrapped in identity_insert on and then off around the batch.
        assertEquals("set identity_insert db1..notes on  insert bulk db1..notes with arrayinsert", r.get(0));
        // The six-byte identity column carries 10 as 00000000000a.
        assertEquals(row("000e 0000 0000 0000 00000000000a 6162"), r.get(1));
        assertEquals("set identity_insert db1..notes off insert bulk db1..notes with  arrayinsert,nodescribe",
            r.get(2));
        assertEquals("insert bulk db1..notes with arrayinsert", r.get(4));
        // Without an nid parameter the identity bytes are all zero and no identity_insert is sent.
        assertEquals(row("000e 0000 0000 0000 000000000000 6162"), r.get(5));
    }
}
