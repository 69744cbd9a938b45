/*
 * Stand-in for the driver's date holder, which is not in the project: wraps the date, time or
 * timestamp that SybBCP builds from a column default.
 */
package com.sybase.jdbc3.jdbc;

public class DateObject
{
    public final java.util.Date _date;

    public DateObject(java.util.Date date)
    {
        _date = date;
    }
}
