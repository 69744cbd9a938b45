/*
 * Stand-in for the driver's parameter list, which is not in the project: holds the parameters
 * that TdsStreamHelper sets and Tds.sendParamStream sends.
 */
package com.sybase.jdbc3.jdbc;

import com.sybase.jdbc3.tds.TdsParam;
import com.sybase.jdbc3.tds.TdsProtocolContext;

public class ParamManager
{
    public final TdsParam[] _params;

    public ParamManager(int count, TdsProtocolContext tpc)
    {
        _params = new TdsParam[count];
    }

    /** Sets parameter index (1-based) to value, sent as the given JDBC type. */
    public void setParam(int index, int sqlType, Object value, int scale)
    {
        TdsParam p = new TdsParam();
        p._sqlType = sqlType;
        p._inValue = value;
        p._scale = scale;
        _params[index - 1] = p;
    }
}
