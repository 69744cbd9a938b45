package com.sybase.jdbc3.tds;

import com.sybase.jdbc3.jdbc.ParamManager;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Reads one data result from the server and later sends two parameter messages built from it.
 * readData must run before sendParam, because sendParam reads _data.
 */
final class TdsStreamHelper {

  private Tds _tds;
  private byte[] _data; // bytes read from the stream result, used to build the pointer sent back

  TdsStreamHelper(Tds tds) {
    super();
    _data = null;
    _tds = tds;
  }

  /**
   * The result's format comes from parameter format 0. _lastResult is set to -1 before the call
   * that reads the next result.
   */
  void readData(TdsProtocolContext tpc, MsgToken mtok) throws IOException, SQLException {

    _tds.nextResult(tpc, false);
    // Skip a single leading byte before the data
    tpc._in.readUnsignedByte();

    TdsJdbcInputStream is = new TdsJdbcInputStream(tpc, _tds);
    is._dataFmt = tpc._paramFmts.getDataFormat(0);

    _data = is.getBytes();
    tpc._lastResult = -1;
    _tds.nextResult(tpc, false);
  }

  /**
   * Throws NullPointerException if readData has not set _data. Both messages carry the same
   * 33-byte array, and nothing is flushed until both are written.
   */
  void sendParam(TdsProtocolContext tpc, String value) throws SQLException, IOException {
    MsgToken mtok1 = new MsgToken((byte) 1, (short) 2);
    ParamManager pm = new ParamManager(1, tpc);
    byte[] vbytes = value.getBytes(_tds._charsetName);
    // Passed below as the output buffer; the call's return value fills byte 32.
    byte[] newTxtPtr = new byte[33];

    // Last byte holds the value computed from the stored data and the value bytes
    newTxtPtr[32] = (byte) new b().a(_data, _data.length, vbytes, vbytes.length, newTxtPtr);
    pm.setParam(1, Types.VARBINARY, newTxtPtr, 0);

    mtok1.send(_tds._out);
    _tds.sendParamStream(pm, _tds._out);

    MsgToken mtok2 = new MsgToken((byte) 1, (short) 3);
    ParamManager pm2 = new ParamManager(2, tpc);
    pm2.setParam(1, Types.VARCHAR, null, 0);
    pm2.setParam(2, Types.VARBINARY, newTxtPtr, 0);

    mtok2.send(_tds._out);
    _tds.sendParamStream(pm2, _tds._out);
    _tds._out.flush();
  }
}
