/*
 * Stand-in for the driver's base class of TDS tokens, which is not in the project.
 */
package com.sybase.jdbc3.tds;

public abstract class Token implements TdsConst
{
}
