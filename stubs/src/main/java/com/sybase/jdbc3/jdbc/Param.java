/*
 * Stand-in for the driver's statement parameter class, which is not in the project: only the
 * value and JDBC type that SybBCP and BCPToken read and write.
 */
package com.sybase.jdbc3.jdbc;

public class Param
{
    public Object _inValue;
    public int _sqlType;
}
