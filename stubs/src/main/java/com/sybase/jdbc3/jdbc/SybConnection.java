/*
 * Stand-in for the driver's connection, which is not in the project: logs in to a StandInServer
 * with an encrypted password, prepares bulk insert statements, and gives the metadata accessor
 * and plain statements that SybBCP calls. Statements and result sets are java.lang.reflect.Proxy
 * objects implementing only the methods called.
 */
package com.sybase.jdbc3.jdbc;

import com.sybase.jdbc3.tds.StandInServer;
import com.sybase.jdbc3.tds.Tds;
import com.sybase.jdbc3.tds.TdsProtocolContext;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SybConnection
{
    final StandInServer _server;
    final TdsProtocolContext _ctx;
    final Tds _tds;

    /** Logs in; a wrong password throws the server's refusal. */
    public SybConnection(StandInServer server, String user, String password) throws SQLException
    {
        _server = server;
        _ctx = new TdsProtocolContext(this);
        _tds = new Tds(server, _ctx);
        try {
            _tds.login(_ctx, user, password);
        } catch (IOException ex) {
            throw new SQLException("Login failed: " + ex.getMessage(), ex);
        }
    }

    public SybPreparedStatement prepareStatement(String sql) throws SQLException
    {
        return new SybPreparedStatement(this, sql);
    }

    public Mda getMDA(TdsProtocolContext ctx)
    {
        return new Mda();
    }

    public Statement createStatement()
    {
        return (Statement) proxy(Statement.class, new Stmt(null));
    }

    /** The metadata accessors: prepared statements run by the server under a name. */
    public class Mda
    {
        public PreparedStatement getMetaDataAccessor(String name, TdsProtocolContext ctx)
        {
            return (PreparedStatement) proxy(PreparedStatement.class, new Stmt(name));
        }
    }

    private static Object proxy(Class<?> type, InvocationHandler handler)
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private class Stmt implements InvocationHandler
    {
        private final String _accessor;
        private final List<Object> _params = new ArrayList<>();
        private List<Object[][]> _results = new ArrayList<>();
        private int _pos;

        Stmt(String accessor)
        {
            _accessor = accessor;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable
        {
            switch (m.getName()) {
                case "setString":
                // setNull stores a plain null and drops the JDBC type it is given, while in JDBC
                // that type names the SQL type the driver sends for the null.
                case "setNull":
                    int i = (Integer) a[0];
                    while (_params.size() < i) {
                        _params.add(null);
                    }
                    _params.set(i - 1, m.getName().equals("setString") ? a[1] : null);
                    return null;
                case "execute":
                case "executeQuery":
                    _results = (_accessor == null) ? _server.execute((String) a[0])
                        : _server.accessor(_accessor, _params);
                    _pos = 0;
                    if (m.getName().equals("execute")) {
                        return !_results.isEmpty();
                    }
                    if (_results.isEmpty()) {
                        throw new SQLException("The statement returned no result");
                    }
                    return current();
                case "getMoreResults":
                    _pos++;
                    return _pos < _results.size();
                case "getResultSet":
                    return current();
                case "close":
                    return null;
                // Any other call throws SQLFeatureNotSupportedException, executeUpdate, setInt and
                // even toString, equals or hashCode (a proxy routes these to its handler too),
                // where a JDBC statement supports them.
                default:
                    throw new SQLFeatureNotSupportedException(m.getName());
            }
        }

        private ResultSet current()
        {
            return (_pos < _results.size())
                ? (ResultSet) proxy(ResultSet.class, new Rows(_results.get(_pos))) : null;
        }
    }

    /** A result whose first row holds the column names; columns by 1-based index or name. */
    private static class Rows implements InvocationHandler
    {
        private final Object[][] _data;
        private int _row;

        Rows(Object[][] data)
        {
            _data = data;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable
        {
            switch (m.getName()) {
                case "next":
                    return ++_row < _data.length;
                case "close":
                    return null;
                case "getString":
                    Object s = value(a[0]);
                    return (s == null) ? null : s.toString();
                case "getInt":
                    Object n = value(a[0]);
                    // A value whose text is not an integer throws NumberFormatException here, not
                    // the SQLException a JDBC getInt throws.
                    return (n == null) ? 0 : Integer.parseInt(n.toString());
                default:
                    throw new SQLFeatureNotSupportedException(m.getName());
            }
        }

        private Object value(Object column) throws SQLException
        {
            if (_row < 1 || _row >= _data.length) {
                throw new SQLException("No current row");
            }
            if (column instanceof Integer) {
                // An index below 1 or past the last column throws ArrayIndexOutOfBoundsException,
                // where a JDBC result set throws SQLException.
                return _data[_row][(Integer) column - 1];
            }
            for (int i = 0; i < _data[0].length; i++) {
                if (((String) _data[0][i]).equalsIgnoreCase((String) column)) {
                    return _data[_row][i];
                }
            }
            throw new SQLException("No column " + column);
        }
    }
}
