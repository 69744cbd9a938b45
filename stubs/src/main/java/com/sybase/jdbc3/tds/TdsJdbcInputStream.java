/*
 * Stand-in for the driver's stream over one value of a server result, which is not in the
 * project: reads a length-prefixed value (length -1 for null) from the reply stream.
 */
package com.sybase.jdbc3.tds;

import java.io.IOException;

public class TdsJdbcInputStream
{
    public int _dataFmt;
    private final TdsProtocolContext _tpc;

    public TdsJdbcInputStream(TdsProtocolContext tpc, Tds tds)
    {
        _tpc = tpc;
    }

    public byte[] getBytes() throws IOException
    {
        int len = _tpc._in.readInt();
        if (len < 0) {
            return null;
        }
        byte[] data = new byte[len];
        _tpc._in.readFully(data);
        return data;
    }
}
