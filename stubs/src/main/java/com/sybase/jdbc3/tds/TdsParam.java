/*
 * Stand-in for the driver's TDS parameter class, which is not in the project: the fields that
 * BCPToken reads and writes and the conversion of a string to unichar (UTF-16) bytes.
 */
package com.sybase.jdbc3.tds;

import com.sybase.jdbc3.jdbc.Param;

import java.nio.charset.StandardCharsets;

public class TdsParam extends Param
{
    public int _scale;
    public int _precision;
    public String _parameterAsAString;
    public byte[] _cvtString;
    public boolean _parameterHoldsUnicharData;

    public byte[] stringToUnicodeBytes(String value)
    {
        return value.getBytes(StandardCharsets.UTF_16BE);
    }
}
