/*
 * Stand-in for the driver's com.sybase.jdbcx.CharsetConverter interface, which is not in the
 * project: only the three methods that NioConverter implements.
 */
package com.sybase.jdbcx;

import java.io.CharConversionException;

public interface CharsetConverter
{
    void setEncoding(String encoding);

    byte[] fromUnicode(String str) throws CharConversionException;

    String toUnicode(byte[] bytes) throws CharConversionException;
}
