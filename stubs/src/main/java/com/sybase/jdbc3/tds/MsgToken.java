/*
 * Stand-in for the driver's message token, which is not in the project: writes the token code,
 * its length, the status and the message id.
 */
package com.sybase.jdbc3.tds;

import java.io.IOException;

public class MsgToken extends Token
{
    private final byte _status;
    private final short _id;

    public MsgToken(byte status, short id)
    {
        _status = status;
        _id = id;
    }

    public void send(TdsDataOutputStream out) throws IOException
    {
        out.writeByte(MSG);
        out.writeByte(3);
        out.writeByte(_status);
        out.writeShort(_id);
    }
}
