/*
 * Stand-in for the driver's exception for a failed read of a caller's input stream, which is not
 * in the project.
 */
package com.sybase.jdbc3.tds;

import java.io.IOException;

public class TdsInputStreamIOException extends IOException
{
    public TdsInputStreamIOException(String message)
    {
        super(message);
    }
}
