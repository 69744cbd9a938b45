/*
 * Stand-in for the driver's TDS protocol engine, which is not in the project: sends the login
 * (with the encrypted password through TdsStreamHelper), parameter streams and bulk rows (one
 * BCPToken per batch, one packet per row, an empty bulk packet ends the bulk) to the stand-in
 * server, and reads its replies.
 */
package com.sybase.jdbc3.tds;

import com.sybase.jdbc3.jdbc.ParamManager;
import com.sybase.jdbc3.jdbc.SybBCP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class Tds implements TdsConst
{
    public TdsDataOutputStream _out;
    public String _charsetName;
    private final Pipe _pipe;

    public Tds(StandInServer server, TdsProtocolContext tpc)
    {
        _charsetName = server.getCharset();
        _pipe = new Pipe(server, tpc);
        _out = new TdsDataOutputStream(_pipe, _charsetName);
    }

    /** Logs in; the server answers with its key, to which the encrypted password is sent. */
    public void login(TdsProtocolContext tpc, String user, String password)
            throws IOException, SQLException
    {
        _pipe._type = PKT_LOGIN;
        _out.writeUTF(user);
        _out.flush();
        _pipe._type = PKT_NORMAL;
        TdsStreamHelper helper = new TdsStreamHelper(this);
        helper.readData(tpc, null);
        helper.sendParam(tpc, password);
        nextResult(tpc, false);
    }

    /**
     * Reads tokens up to the next result: parameters, login ack or done. A parameter format is
     * kept in tpc._paramFmts; an error token throws. The flag is not used by the stand-in.
     */
    public int nextResult(TdsProtocolContext tpc, boolean flag) throws IOException, SQLException
    {
        while (true) {
            int token = tpc._in.readUnsignedByte();
            switch (token) {
                case PARAMFMT:
                    int[] types = new int[tpc._in.readUnsignedShort()];
                    for (int i = 0; i < types.length; i++) {
                        types[i] = tpc._in.readInt();
                    }
                    tpc._paramFmts = new TdsProtocolContext.ParamFormats(types);
                    break;
                case DONE:
                    tpc._in.readUnsignedShort();
                    return tpc._lastResult = token;
                case PARAMS:
                case LOGINACK:
                    return tpc._lastResult = token;
                case ERROR:
                    throw new SQLException(tpc._in.readUTF());
                default:
                    throw new IOException("Unexpected token " + token);
            }
        }
    }

    /** Format token (count, JDBC types), then parameters token (status, length-prefixed values). */
    public void sendParamStream(ParamManager pm, TdsDataOutputStream out)
            throws IOException, SQLException
    {
        out.writeByte(PARAMFMT);
        out.writeShort(pm._params.length);
        for (TdsParam p : pm._params) {
            out.writeInt(p._sqlType);
        }
        out.writeByte(PARAMS);
        out.writeByte(0);
        for (TdsParam p : pm._params) {
            if (p._inValue == null) {
                out.writeInt(-1);
            } else {
                int[] typeInfo = new int[4];
                out.dataTypeInfo(p, typeInfo);
                out.writeInt(typeInfo[1]);
                out.writeParam(p, typeInfo);
            }
        }
    }

    /**
     * Sends each row of rows (a list of TdsParam lists in table column order) in the layout of
     * the table's lock scheme and answers the number sent. With no SybBCP it ends the bulk.
     */
    public int prepareAndSendBCP(SybBCP bcp, ArrayList rows) throws IOException, SQLException
    {
        _pipe._type = PKT_BULK;
        try {
            if (bcp == null) {
                _out.flush();
                return 0;
            }
            BCPToken token = new BCPToken(bcp, _out);
            for (Object row : rows) {
                if (bcp.getTableLockScheme() == 0) {
                    token.sendAPL(row);
                } else {
                    token.sendDOL(row);
                }
                _out.flush();
            }
            return rows.size();
        } finally {
            _pipe._type = PKT_NORMAL;
        }
    }

    /** Hands each flushed packet to the server and makes its reply the context's input. */
    private static class Pipe extends ByteArrayOutputStream
    {
        int _type = PKT_NORMAL;
        private final StandInServer _server;
        private final TdsProtocolContext _tpc;

        Pipe(StandInServer server, TdsProtocolContext tpc)
        {
            _server = server;
            _tpc = tpc;
        }

        @Override
        public void flush() throws IOException
        {
            byte[] reply = _server.receive(_type, toByteArray());
            reset();
            _tpc._in = new DataInputStream(new ByteArrayInputStream(reply));
        }
    }
}
