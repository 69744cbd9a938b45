/*
 * Stand-in for the driver's TDS constants interface, which is not in the project: the token and
 * packet codes that the stand-in driver and server exchange.
 */
package com.sybase.jdbc3.tds;

public interface TdsConst
{
    int MSG = 0x65;
    int LOGINACK = 0xAD;
    int ERROR = 0xAA;
    int PARAMFMT = 0xEC;
    int PARAMS = 0xD7;
    int DONE = 0xFD;

    int PKT_NORMAL = 15;
    int PKT_LOGIN = 2;
    int PKT_BULK = 7;
}
