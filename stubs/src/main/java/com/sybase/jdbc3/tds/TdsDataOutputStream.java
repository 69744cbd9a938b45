/*
 * Stand-in for the driver's TDS output stream, which is not in the project: big-endian writes,
 * char data in the connection charset, and parameter values written at their length (integers
 * 1/2/4/8 bytes, real/float 4/8, bit 1, date as days since 1900, time in 1/300 s since midnight,
 * datetime as both, smalldatetime as days and minutes, numeric as a sign byte and the unscaled
 * magnitude, char and binary data as their bytes, an empty string as one space). dataTypeInfo
 * reports the length writeParam writes.
 */
package com.sybase.jdbc3.tds;

import com.sybase.jdbc3.jdbc.Convert;
import com.sybase.jdbc3.jdbc.DateObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.Calendar;

public class TdsDataOutputStream extends DataOutputStream
{
    private static final long DAY_1900 = LocalDate.of(1900, 1, 1).toEpochDay();

    private final String _charset;

    public TdsDataOutputStream(OutputStream out, String charset)
    {
        super(out);
        _charset = charset;
    }

    public String getCharset()
    {
        return _charset;
    }

    public byte[] stringToByte(String value) throws IOException
    {
        return value.getBytes(_charset);
    }

    public byte[] toBytes(String value) throws IOException
    {
        return value.getBytes(_charset);
    }

    /**
     * typeInfo gets the JDBC type, the length writeParam writes, and for numerics the precision
     * and scale.
     */
    public void dataTypeInfo(TdsParam param, int[] typeInfo) throws IOException, SQLException
    {
        typeInfo[0] = param._sqlType;
        switch (param._sqlType) {
            case Types.BIT:
            case Types.TINYINT: typeInfo[1] = 1; break;
            case Types.SMALLINT: typeInfo[1] = 2; break;
            case Types.INTEGER:
            case Types.REAL:
            case Types.DATE:
            case Types.TIME: typeInfo[1] = 4; break;
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.TIMESTAMP: typeInfo[1] = 8; break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                typeInfo[1] = numericLength(param._precision);
                typeInfo[2] = param._precision;
                typeInfo[3] = param._scale;
                break;
            default: typeInfo[1] = bytes(param).length;
        }
    }

    /**
     * Writes the value by its JDBC type. A TIMESTAMP of length 4 in typeInfo[1] is written as
     * smalldatetime; a numeric takes its precision from typeInfo[2], else from the parameter.
     */
    public void writeParam(TdsParam param, int[] typeInfo) throws IOException, SQLException
    {
        Object v = param._inValue;
        switch (param._sqlType) {
            case Types.BIT:
            case Types.TINYINT: writeByte(Convert.objectToInt(v).intValue()); break;
            case Types.SMALLINT: writeShort(Convert.objectToInt(v).intValue()); break;
            case Types.INTEGER: writeInt(Convert.objectToLong(v).intValue()); break;
            case Types.BIGINT: writeLong(Convert.objectToLong(v).longValue()); break;
            case Types.REAL: writeFloat(Convert.objectToFloat(v).floatValue()); break;
            case Types.FLOAT:
            case Types.DOUBLE: writeDouble(Convert.objectToDouble(v).doubleValue()); break;
            case Types.DATE: writeInt(days(v)); break;
            case Types.TIME: writeInt(ticks(v)); break;
            case Types.TIMESTAMP:
                if (typeInfo[1] == 4) {
                    writeShort(days(v));
                    writeShort(ticks(v) / (300 * 60));
                } else {
                    writeInt(days(v));
                    writeInt(ticks(v));
                }
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                int precision = (typeInfo[2] > 0) ? typeInfo[2] : param._precision;
                BigInteger unscaled = Convert.objectToBigDecimal(v)
                        .setScale(param._scale, RoundingMode.HALF_UP).unscaledValue();
                byte[] mag = unscaled.abs().toByteArray();
                int len = numericLength(precision) - 1;
                writeByte(unscaled.signum() < 0 ? 1 : 0);
                for (int i = len; i > 0; i--) {
                    int at = mag.length - i;
                    writeByte(at >= 0 ? mag[at] : 0);
                }
                break;
            default: write(bytes(param));
        }
    }

    /** One sign byte and the bytes of the largest magnitude of the precision (38 if none). */
    private static int numericLength(int precision)
    {
        BigInteger max = BigInteger.TEN.pow(precision > 0 ? precision : 38).subtract(BigInteger.ONE);
        return 1 + (max.bitLength() + 7) / 8;
    }

    private byte[] bytes(TdsParam param) throws IOException
    {
        if (param._inValue instanceof byte[]) {
            return (byte[]) param._inValue;
        }
        byte[] chars = stringToByte(String.valueOf(param._inValue));
        return (chars.length == 0) ? new byte[] {(byte) ' '} : chars;
    }

    private static Calendar calendar(Object v)
    {
        java.util.Date d = (v instanceof DateObject) ? ((DateObject) v)._date
                : (v instanceof java.util.Date) ? (java.util.Date) v : Timestamp.valueOf(v.toString());
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    private static int days(Object v)
    {
        Calendar c = calendar(v);
        return (int) (LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH)).toEpochDay() - DAY_1900);
    }

    /** 1/300 seconds since midnight, rounded. */
    private static int ticks(Object v)
    {
        Calendar c = calendar(v);
        long ms = ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60
                + c.get(Calendar.SECOND)) * 1000 + c.get(Calendar.MILLISECOND);
        return (int) ((ms * 3 + 5) / 10);
    }
}
