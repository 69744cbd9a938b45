/*
 * Stand-in for the driver's protocol context, which is not in the project: the connection, the
 * stream of the server's replies, the last parameter formats read and the last result type.
 */
package com.sybase.jdbc3.tds;

import com.sybase.jdbc3.jdbc.SybConnection;

import java.io.DataInputStream;

public class TdsProtocolContext
{
    public SybConnection _conn;
    public DataInputStream _in;
    public ParamFormats _paramFmts;
    public int _lastResult = -1;

    public TdsProtocolContext(SybConnection conn)
    {
        _conn = conn;
    }

    /** The JDBC types of the parameters in the last parameter format token. */
    public static class ParamFormats
    {
        private final int[] _types;

        ParamFormats(int[] types)
        {
            _types = types;
        }

        public int getDataFormat(int index)
        {
            return _types[index];
        }
    }
}
