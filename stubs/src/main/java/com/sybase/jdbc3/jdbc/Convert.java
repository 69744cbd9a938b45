/*
 * Stand-in for the driver's value conversions, which are not in the project: the objectTo...
 * conversions that SybBCP and BCPToken call, from numbers, booleans and their text forms.
 */
package com.sybase.jdbc3.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

public class Convert
{
    private Convert()
    {
    }

    private static BigDecimal number(Object o) throws SQLException
    {
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (o instanceof Number || o instanceof String) {
            try {
                return new BigDecimal(o.toString().trim());
            } catch (NumberFormatException ex) {
                // falls through to the error below
            }
        }
        throw new SQLException("Cannot convert " + o + " to a number");
    }

    public static Integer objectToInt(Object o) throws SQLException
    {
        return Integer.valueOf(number(o).intValue());
    }

    public static Long objectToLong(Object o) throws SQLException
    {
        return Long.valueOf(number(o).longValue());
    }

    public static Float objectToFloat(Object o) throws SQLException
    {
        return Float.valueOf(number(o).floatValue());
    }

    public static Double objectToDouble(Object o) throws SQLException
    {
        return Double.valueOf(number(o).doubleValue());
    }

    public static BigDecimal objectToBigDecimal(Object o) throws SQLException
    {
        return number(o);
    }

    public static Integer objectToUSmallInt(Object o) throws SQLException
    {
        return objectToInt(o);
    }

    public static Long objectToUInt(Object o) throws SQLException
    {
        return objectToLong(o);
    }

    public static BigDecimal objectToUBigInt(Object o) throws SQLException
    {
        return number(o);
    }

    public static Boolean objectToBoolean(Object o) throws SQLException
    {
        return Boolean.valueOf(number(o).signum() != 0);
    }

    public static String objectToString(Object o)
    {
        return (o == null) ? null : o.toString();
    }

    public static byte[] objectToBytes(Object o) throws SQLException
    {
        if (o instanceof byte[]) {
            return (byte[]) o;
        }
        throw new SQLException("Cannot convert " + o + " to bytes");
    }
}
