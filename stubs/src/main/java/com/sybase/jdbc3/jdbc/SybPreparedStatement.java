/*
 * Stand-in for the driver's prepared statement, which is not in the project: the members SybBCP
 * reads and its batch run for a bulk insert. A statement prepared as
 * "insert into t (c1, c2, ...) values (?, ...)" collects rows with setObject/setNull and
 * addBatch; executeBatch copies them to the table through SybBCP.
 */
package com.sybase.jdbc3.jdbc;

import com.sybase.jdbc3.tds.Tds;
import com.sybase.jdbc3.tds.TdsParam;
import com.sybase.jdbc3.tds.TdsProtocolContext;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SybPreparedStatement
{
    private static final Pattern INSERT = Pattern.compile("(?i)\\s*insert\\s+(?:into\\s+)?([^\\s(]+)");

    public String _table;
    public String _query;
    public TdsProtocolContext _context;
    private final SybConnection _conn;
    private TdsParam[] _row;
    private final List<TdsParam[]> _batch = new ArrayList<>();

    SybPreparedStatement(SybConnection conn, String sql) throws SQLException
    {
        Matcher m = INSERT.matcher(sql);
        if (!m.lookingAt()) {
            throw new SQLException("Not an insert statement: " + sql);
        }
        _conn = conn;
        _context = conn._ctx;
        _query = sql;
        _table = m.group(1);
        _row = new TdsParam[(int) sql.chars().filter(c -> c == '?').count()];
    }

    public String getDbName()
    {
        return _conn._server.getDatabase();
    }

    public Tds getProtocol()
    {
        return _conn._tds;
    }

    /** Sets parameter index (1-based); the JDBC type follows the value's class. */
    public void setObject(int index, Object value)
    {
        TdsParam p = new TdsParam();
        p._inValue = value;
        p._sqlType = (value instanceof String) ? Types.VARCHAR
            : (value instanceof Integer) ? Types.INTEGER
            : (value instanceof Short) ? Types.SMALLINT
            : (value instanceof Byte) ? Types.TINYINT
            : (value instanceof Long) ? Types.BIGINT
            : (value instanceof Float) ? Types.REAL
            : (value instanceof Double) ? Types.DOUBLE
            : (value instanceof BigDecimal) ? Types.DECIMAL
            : (value instanceof Boolean) ? Types.BIT
            : (value instanceof byte[]) ? Types.VARBINARY
            : (value instanceof java.sql.Timestamp) ? Types.TIMESTAMP
            : (value instanceof java.sql.Date) ? Types.DATE
            : (value instanceof java.sql.Time) ? Types.TIME
            : (value instanceof InputStream) ? Types.LONGVARBINARY : Types.NULL;
        // a stream's length is taken from available()
        p._scale = (value instanceof InputStream) ? -1 : 0;
        _row[index - 1] = p;
    }

    public void setNull(int index, int sqlType)
    {
        TdsParam p = new TdsParam();
        p._sqlType = sqlType;
        _row[index - 1] = p;
    }

    public void addBatch()
    {
        _batch.add(_row);
        _row = new TdsParam[_row.length];
    }

    /**
     * Copies the batch: each row is laid out in table column order, a column left out of the
     * insert list takes its default (or null when it has none), and all rows go in one bulk.
     * Answers one count of 1 per row sent.
     */
    public int[] executeBatch() throws SQLException
    {
        try {
            SybBCP bcp = new SybBCP(this);
            int n = bcp.getColumnCount();
            if (n == 0) {
                throw new SQLException("No table " + _table);
            }
            for (int i = 0; i < n; i++) {
                column(bcp, i);
                bcp.setColumnIdList(i);
                bcp.setValues();
            }
            ArrayList rows = new ArrayList();
            for (TdsParam[] values : _batch) {
                TdsParam[] row = new TdsParam[n];
                for (int j = 0; j < values.length; j++) {
                    int id = bcp.getId(j);
                    if (id < 0) {
                        throw new SQLException("No such column in " + _table + " at list position " + (j + 1));
                    }
                    row[id] = (values[j] == null) ? new TdsParam() : values[j];
                }
                for (int i = 0; i < n; i++) {
                    if (row[i] == null) {
                        column(bcp, i);
                        row[i] = (bcp.getColumnDefault() == null) ? new TdsParam()
                            : (TdsParam) bcp.findDefaults(new TdsParam(), i);
                    }
                }
                rows.add(new ArrayList(Arrays.asList(row)));
            }
            _batch.clear();
            int[] counts = new int[bcp.bcpSendRow(rows)];
            Arrays.fill(counts, 1);
            return counts;
        } catch (IOException ex) {
            throw new SQLException("Bulk copy failed: " + ex.getMessage(), ex);
        }
    }

    private static void column(SybBCP bcp, int i)
    {
        bcp.getColumnMetaDataAll(i * bcp.getIntCol_arraysize(), i * bcp.getStrCol_arraysize());
    }
}
