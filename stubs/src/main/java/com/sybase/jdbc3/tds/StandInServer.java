/*
 * Stand-in for the database server the driver talks to, which is not in the project. It knows
 * the tables it is given and answers the BULK_INSERT metadata accessor with them, records the
 * SQL it is sent and the bytes of each bulk row, answers "select <function>" batches (getdate(),
 * user_name(), suser_name(), db_name()), and for a login sends a random key and accepts only when
 * the 33 bytes sent back in both password messages match its own digest of the key and the
 * configured password.
 */
package com.sybase.jdbc3.tds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public class StandInServer implements TdsConst
{
    private static final String[] COLUMNS = {"COLID", "COLUMN_NAME", "DATA_TYPE", "USERTYPE",
        "NULLABLE", "COLUMN_SIZE", "PRECISION", "SCALE", "COLUMN_DEF", "IDENTITY_COL",
        "TABLE_LOCK_SCHEME", "PAGESIZE"};

    /** Everything received in order: SQL text, "row <hex>" per bulk row, "end of bulk". */
    public final List<String> received = new ArrayList<>();

    private final String _database;
    private final String _password;
    private final String _charset;
    private final Map<String, Object[][]> _tables = new HashMap<>();
    private String _user;
    private byte[] _key;

    public StandInServer(String database, String password, String charset)
    {
        _database = database;
        _password = password;
        _charset = charset;
    }

    public String getDatabase()
    {
        return _database;
    }

    public String getCharset()
    {
        return _charset;
    }

    /**
     * Adds a table; each column is {name, datatype, usertype, nullable, size, precision, scale,
     * default text or null, identity 0/1}. Column ids follow the given order from 1.
     */
    public void addTable(String db, String table, int lockScheme, int pageSize, Object[]... columns)
    {
        Object[][] rs = new Object[columns.length + 1][];
        rs[0] = COLUMNS;
        for (int i = 0; i < columns.length; i++) {
            Object[] c = columns[i];
            rs[i + 1] = new Object[] {i + 1, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8],
                lockScheme, pageSize};
        }
        _tables.put((db + ".." + table).toLowerCase(), rs);
    }

    /**
     * Runs a metadata accessor; each result is a table whose first row holds the column names.
     * BULK_INSERT takes table, owner and database and answers the column count and database,
     * then the column rows.
     */
    public List<Object[][]> accessor(String name, List<Object> params) throws SQLException
    {
        if (!"BULK_INSERT".equals(name)) {
            throw new SQLException("No metadata accessor " + name);
        }
        String db = (params.size() > 2 && params.get(2) != null) ? (String) params.get(2) : _database;
        Object[][] cols = _tables.get((db + ".." + params.get(0)).toLowerCase());
        List<Object[][]> results = new ArrayList<>();
        results.add(new Object[][] {{"COLUMN_COUNT", "DB_NAME"},
            {cols == null ? 0 : cols.length - 1, db}});
        if (cols != null) {
            results.add(cols);
        }
        return results;
    }

    /** Records the SQL; a batch of selects answers one single-value result per select. */
    public List<Object[][]> execute(String sql) throws SQLException
    {
        received.add(sql.trim());
        List<Object[][]> results = new ArrayList<>();
        if (sql.trim().toLowerCase().startsWith("select")) {
            for (String expr : sql.trim().split("(?i)\\bselect\\b")) {
                if (!expr.isBlank()) {
                    results.add(new Object[][] {{"value"}, {evaluate(expr.trim())}});
                }
            }
        }
        return results;
    }

    private Object evaluate(String expr) throws SQLException
    {
        switch (expr.toLowerCase()) {
            case "getdate()": return new Timestamp(System.currentTimeMillis());
            case "user_name()":
            case "suser_name()": return _user;
            case "db_name()": return _database;
            default: throw new SQLException("Unknown function " + expr);
        }
    }

    /** Takes one packet from the driver and answers the reply bytes. */
    byte[] receive(int type, byte[] data) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (type == PKT_BULK) {
            if (data.length == 0) {
                received.add("end of bulk");
            } else {
                received.add("row " + HexFormat.of().formatHex(data));
            }
        } else if (type == PKT_LOGIN) {
            _user = in.readUTF();
            _key = new byte[32];
            new SecureRandom().nextBytes(_key);
            out.writeByte(PARAMFMT);
            out.writeShort(1);
            out.writeInt(Types.VARBINARY);
            out.writeByte(PARAMS);
            out.writeByte(0);
            out.writeInt(_key.length);
            out.write(_key);
            out.writeByte(DONE);
            out.writeShort(0);
        } else if (_key != null && checkPassword(in)) {
            _key = null;
            out.writeByte(LOGINACK);
        } else {
            _key = null;
            out.writeByte(ERROR);
            out.writeUTF("Login failed for " + _user);
        }
        return buf.toByteArray();
    }

    /** Both messages must carry the digest of the key and the configured password. */
    private boolean checkPassword(DataInputStream in) throws IOException
    {
        byte[] pw = _password.getBytes(_charset);
        byte[] expected = new byte[33];
        expected[32] = (byte) new b().a(_key, _key.length, pw, pw.length, expected);
        List<byte[]> first = readMessage(in, 2);
        List<byte[]> second = readMessage(in, 3);
        return first.size() == 1 && Arrays.equals(first.get(0), expected)
            && second.size() == 2 && second.get(0) == null && Arrays.equals(second.get(1), expected);
    }

    private static List<byte[]> readMessage(DataInputStream in, int id) throws IOException
    {
        List<byte[]> values = new ArrayList<>();
        boolean header = in.readUnsignedByte() == MSG;
        header &= in.readUnsignedByte() == 3;
        header &= in.readUnsignedByte() == 1;
        header &= in.readShort() == id;
        if (!header || in.readUnsignedByte() != PARAMFMT) {
            return values;
        }
        int n = in.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            in.readInt();
        }
        if (in.readUnsignedByte() != PARAMS) {
            return values;
        }
        in.readUnsignedByte();
        for (int i = 0; i < n; i++) {
            int len = in.readInt();
            byte[] v = (len < 0) ? null : new byte[len];
            if (v != null) {
                in.readFully(v);
            }
            values.add(v);
        }
        return values;
    }
}
