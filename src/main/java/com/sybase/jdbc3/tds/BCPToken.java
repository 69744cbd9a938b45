/*
 * Serializes rows for a bulk copy into the TDS output stream, in one of two row layouts: sendAPL
 * for allpages-locked tables and sendDOL for data-only-locked ones. Each send first walks every
 * column to normalize its value (checkValue), sum the lengths of the variable-section columns and
 * record their positions in an AdjustmentTable, then writes a row header, the fixed columns, the
 * variable columns and finally either the text/image values or the offset table. Column metadata
 * is read through the SybBCP cursor: getColumnMetaDataAll selects a column, and the getDatatype,
 * getColumnLength and similar calls that follow describe that column, so every loop repositions it
 * first. The fields _buf, _textimageCount, _hasValue, _iprev and _adjustmentTable carry per-row
 * results from the length pass to the write pass, and the write passes set each written list entry
 * to null so that later passes skip it.
 */
package com.sybase.jdbc3.tds;

import com.sybase.jdbc3.jdbc.Convert;
import com.sybase.jdbc3.jdbc.Param;
import com.sybase.jdbc3.jdbc.SybBCP;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This class contains the bcp meta data information and the actual rows to be bcpd.
 */
public class BCPToken extends Token {

    /**
     * Built fresh for each row by getVarColLengthTotalAPL or getVarColLengthTotalDOL, read by the
     * write methods, and dropped at the end of sendAPL or sendDOL.
     */
    private AdjustmentTable _adjustmentTable = null;

    /**
     * Supplies all column metadata; its "current column" is moved by getColumnMetaDataAll, so
     * every metadata read depends on the last positioning call.
     */
    private SybBCP _sybBCP = null;

    private TdsDataOutputStream _tdsOut = null;

    /**
     * Captured once in the constructor, so every per-column loop except the APL length pass uses
     * this value rather than asking SybBCP again.
     */
    private int _columnCount = -1; // column count taken from the bcp metadata

    /**
     * APL offsets are written as single bytes, so a row position is split into ptrPos % 256 for
     * the offset table and ptrPos / 256 tracked through adjustment entries; for example, position
     * 600 gives offset 88 in block 2.
     */
    private final int BOUNDARY = 256;

    /**
     * Counts variable columns of datatype 34 or 35 that carry a value; when it is above zero, the
     * send methods write the offset table from inside writeTextAndImage instead of directly.
     */
    private int _textimageCount = 0; // number of text/image values seen

    /**
     * Set only when the table lock scheme is positive and a variable column has a value;
     * recalculateVarColumns reads it when there is at most one variable column, and a false value
     * drops the count to 0.
     */
    private boolean _hasValue = false; // indicates if VarColumns really has Values

    /**
     * Number of 256-byte blocks already covered by adjustment entries in the current APL row; the
     * end-of-row call in calculateAdjustLengthAPL resets it to 0 for the next row.
     */
    private int _iprev = 0; // previous quotient 

    /**
     * Byte form of the current column's value, set by checkValue and read by getVarColLengthTotal
     * and writeFixedColumns; each length pass clears it once it finishes.
     */
    private byte[] _buf = null;

    /**
     * When true, fillOffSetTable records no offset entry for the column whose id equals
     * _columnCount.
     */
    private boolean _lastTextColNull = false; //flag to indicate if last text column is null, used in offset table construction
    
    /**
     * The column count is read here once, so the SybBCP must already hold the table's metadata
     * when the token is built.
     */
    public BCPToken(SybBCP sybBCP, TdsDataOutputStream tdsOut) {
        _sybBCP = sybBCP;
        _tdsOut = tdsOut;
        _columnCount = _sybBCP.getColumnCount();
    }
    
    /**
     * Returns the bytes that the current column's value occupies in the variable section.
     * checkValue must have run for this same column first, because types 37, 225 and 39 size
     * themselves from _buf.length.
     */
    private int getVarColLengthTotal(Param param) throws SQLException, IOException {
        int lengthTotal = 0;

        int datatype = _sybBCP.getDatatype();

        switch (datatype) {
            // Types 34 and 35 bump the text/image count and then fall into the default case, so
            // they contribute the declared column length rather than the length of their data.
            case 34 : //fall through
            case 35 : //fall through
                _textimageCount++;
            default :
                lengthTotal = _sybBCP.getColumnLength();
                if (_sybBCP.getTableLockScheme() > 0) {
                    _hasValue = true;
                }
                break;
            case 37 :
            case 225 :
            	// For type 225 the length is taken as two bytes per _buf element; for example, a
            	// _buf of 5 elements counts as 10 bytes.
            	int unicharSize = 1;
            	if (datatype == 225)
            		unicharSize = 2;
            	// length of data to send must be in bytes
                lengthTotal =  _buf.length * unicharSize;
                if (_sybBCP.getTableLockScheme() > 0) {
                    _hasValue = true;
                }
                break;
            case 39 :
                // If the buffer is larger than column length, adjust it to column length
                int colLen = _sybBCP.getColumnLength();
                int bufLen = _buf.length;
                if (bufLen > colLen) {
                    byte[] _tmpbuffer = new byte[colLen];
                    System.arraycopy(_buf, 0, _tmpbuffer, 0, colLen);
                    // to make sure char field shows the correct value
                    if (param._inValue instanceof String) {
                        param._inValue = new String(_tmpbuffer, _tdsOut.getCharset());    
                    }
                    else if (param._inValue instanceof byte[]) {
                        param._inValue = _tmpbuffer;    
                    }
                    bufLen = _tmpbuffer.length;
                }
                lengthTotal = bufLen;
                if (_sybBCP.getTableLockScheme() > 0) {
                    _hasValue = true;
                }
                break;
        }

        return lengthTotal;
    }

    /**
     * Sums the lengths of the variable columns of an allpages-locked row
     * and builds its offset and adjustment tables.
     */
    private int getVarColLengthTotalAPL(ArrayList listParam) throws SQLException, IOException {
        // Single pass over all columns that both sums the variable data length and fills the APL
        // offset and adjustment tables, advancing a running row position column by column.
        int lengthTotal = 0;
        int nullIndex = 0;
        int columnCount = _sybBCP.getColumnCount();
        int numberVarColumns = _sybBCP.getNumberVarColumns();
        int fixedLengthTotal = _sybBCP.getFixedColumnLengthTotal();
        int maxRowLength = _sybBCP.getMaxRowLength();
        
        // lengthOfAdjustTable
        int ubound = 0;
        // One adjustment slot per 256-byte block the longest possible row can span, plus one; for
        // example, a maximum row length of 1962 gives 8 slots.
        ubound = ( (maxRowLength / BOUNDARY) + 1);
        
        _adjustmentTable = new AdjustmentTable(numberVarColumns, ubound);
        // The running position starts 4 bytes past the fixed-column total, which accounts for two
        // two-byte fields that come before the variable data in the position count.
        fixedLengthTotal = fixedLengthTotal + 2;
        fixedLengthTotal = fixedLengthTotal + 2;
        int lengthIndicator = 0, datatype = 0;
        
        for (int col = 0; col < columnCount; col++) {
            TdsParam param = (TdsParam) listParam.get(col);

            // Per-column metadata is stored in flat arrays, so a column's entries start at col
            // times the per-column stride for the int and string arrays.
            _sybBCP.getColumnMetaDataAll(col * _sybBCP.getIntCol_arraysize(), col * _sybBCP.getStrCol_arraysize());
            datatype = _sybBCP.getDatatype();
            // Runs before the length calculation so that _buf and _inValue hold this column's
            // normalized value; it can also turn an empty value into null.
            checkValue(param);
            // Only columns stored in the variable section (nullable columns or nullable datatypes)
            // are counted; fixed columns are written separately by writeFixedColumns.
            if (_sybBCP.isColumnNull() == 1 || _sybBCP.getNullableDatatype(datatype)) {
                // should only count Nullable columns  NOT all columns here

                //calculate null index here 
                nullIndex++;
                if (param._inValue != null) {
                    lengthIndicator = getVarColLengthTotal(param);
                    lengthTotal += lengthIndicator;
                }

                // Records this column's offset at the current position and then advances the
                // position by the column's length; a null value has length 0, so the next column
                // shares the same position.
                fixedLengthTotal += calculateAdjustLengthAPL(listParam, fixedLengthTotal, col, false, 
                		nullIndex);
            }
            
        }

        // The final call with end set to true records the end-of-row position in the extra offset
        // slot and resets _iprev.
        nullIndex++;
        calculateAdjustLengthAPL(null, fixedLengthTotal, 0, true, nullIndex);
        // Clears the bytes of the last column so they do not carry over into the next row;
        // checkValue returns _buf unchanged for a null value.
        _buf = null;
        
        return lengthTotal;
    }
    

    /**
     * For character and binary datatypes, converts the value to bytes in _buf and stores them back
     * on the parameter where needed. An empty String becomes one space, or the two bytes 0 and 32
     * in the Unicode path, so that it is not sent as null. A zero-length byte result turns the
     * value into null. A null value returns the previous _buf untouched.
     */
    private byte[] checkValue(TdsParam param) throws SQLException, IOException {
        if(param._inValue == null) return (_buf);

        switch(_sybBCP.getDatatype()) {
            case 34: // fall through
            case 35: // fall through
            case 37: // fall through
            case 39: // fall through
            case 45: // fall through
            case 47: // fall through
            case 225: {
                if (param._inValue instanceof String) {
		  // With usertype 34 or 35, the String is re-encoded as Unicode bytes, and the parameter
		  // is switched to those bytes, marked LONGVARBINARY and flagged as holding unichar data,
		  // so later writes send the encoded form.
		  if ((_sybBCP.getUsertype() == 34) ||
		      (_sybBCP.getUsertype() == 35) ) {
                   param._parameterAsAString = (String)param._inValue;
		   param._cvtString = param.stringToUnicodeBytes(param._parameterAsAString);
		   param._inValue = param._cvtString;
		   param._sqlType = java.sql.Types.LONGVARBINARY;
		   param._parameterHoldsUnicharData = true;
		   _buf = (byte [])param._inValue;
		   if (_buf.length == 0) {
		       _buf = new byte[2];
		       _buf[0] = 0;
		       _buf[1] = 32;
		       param._inValue = _buf;
		   }
		  } else {
                    String strValue = (String) param._inValue;

                    _buf = _tdsOut.stringToByte(strValue);

                    // If the length is 0, set it to 1 and pass it a space.
                    // This will produce an empty string value.
                    if (_buf.length == 0) {
                        _buf = new byte[1];
                        _buf[0] = (byte) ' ';
                    }
                  }
                } else if (param._inValue instanceof byte[]) {
                    _buf = (byte[]) param._inValue;
                } else if (param._inValue instanceof InputStream) {
                    InputStream in = (InputStream) param._inValue; 
                    // A stream is not read here; only a buffer is allocated, sized from _scale (or
                    // available() when _scale is -1) and capped at 2048 bytes. For example, a
                    // 5000-byte stream gives a 2048-byte _buf.
                    int dataLen = (param._scale == -1) ? in.available() : param._scale;
                    int buffSize = (dataLen < 2048) ? dataLen : 2048;
                    _buf = new byte[buffSize];
                }
                
                // A zero-length value, such as an empty byte array or a stream reporting 0 bytes,
                // is treated from here on as a null column.
                if (_buf.length == 0 ) {
			param._inValue = null;
		}
            	break;
            }
        }
        return(_buf);
    }
    
    
    /**
     * Marks slot col_count as holding a value. It acts only when there are two or more variable
     * columns and the remembered last-column type is one of the listed variable types, which is
     * the same condition under which checkLastColumn allocated the array.
     */
    private int[] setColumnValueArray(int[] colVarCount, int col_count, int numberVarColumns) {
        if (numberVarColumns <= 1) {
            return colVarCount;
        }

        switch(_sybBCP._lastColumn) {
            case 34: // fall through
            case 35: // fall through
            case 37: // fall through
            case 38: // fall through
            case 39: // fall through
            case 106: // fall through
            case 108: // fall through
            case 109: // fall through
            case 110: // fall through
            case 111: // fall through
            case 123: // fall through
            case 147:
                colVarCount[col_count] = 1;
                break;
            default: // Fixed-size columns, no need to keep track of them.
                break;
        }
        return colVarCount;
    }

    /**
     * Advances the variable-column index under the same conditions as setColumnValueArray, and for
     * null and non-null columns alike, so each slot stays aligned with one variable column.
     */
    private int incrementTypeCount(int col_count, int numberVarColumns) {
        if (numberVarColumns <= 1) {
            return col_count;
        }

        switch(_sybBCP._lastColumn) {
            case 34: // fall through
            case 35: // fall through
            case 37: // fall through
            case 38: // fall through
            case 39: // fall through
            case 106: // fall through
            case 108: // fall through
            case 109: // fall through
            case 110: // fall through
            case 111: // fall through
            case 123: // fall through
            case 147:
                col_count++;
                break;
            default: // Fixed-size columns, no need to keep track of them.
                break;
        }
        return col_count;
    }

    /**
     * Returns a slot array sized to the number of variable columns, or null. The first call stores
     * the datatype it is given into _sybBCP._lastColumn when none is stored, and later calls use
     * the stored type instead of their argument. A type outside the list yields null, which makes
     * recalculateVarColumns skip trimming.
     */
    private int[] checkLastColumn(int numberVarColumns, int datatype) {
        int typeCount[] = null;

        if (numberVarColumns <= 1) {
            return typeCount;
        }

        if (_sybBCP._lastColumn > 0) {
            datatype = _sybBCP._lastColumn;
        } else {
            _sybBCP._lastColumn = datatype;
        }

        switch(datatype) {
            case 34: // fall through
            case 35: // fall through
            case 37: // fall through
            case 38: // fall through
            case 39: // fall through
            case 106: // fall through
            case 108: // fall through
            case 109: // fall through
            case 110: // fall through
            case 111: // fall through
            case 123: // fall through
            case 147:
                typeCount = new int[numberVarColumns];
                break;

            default: // Fixed-size columns, don't know type of last column
                break;
        }
        return typeCount;
    }

    /**
     * Removes trailing variable columns without a value from the count. For example, 4 variable
     * columns with slots [1,0,1,0] have one trailing empty slot and give 3. With at most one
     * variable column, the count is kept only if _hasValue is set; otherwise it is 0.
     */
    private int recalculateVarColumns(int[] typeCount, int numberVarColumns) {
        int indx = 0;
        int newNumberVarColumns = 0;

        if (numberVarColumns <= 1) {
            if (_hasValue) {
                newNumberVarColumns = numberVarColumns;
            }

            return newNumberVarColumns;
        }

        switch(_sybBCP._lastColumn) {
            case 34: // fall through
            case 35: // fall through
            case 37: // fall through
            case 38: // fall through
            case 39: // fall through
            case 106: // fall through
            case 108: // fall through
            case 109: // fall through
            case 110: // fall through
            case 111: // fall through
            case 123: // fall through
            case 147:
                for (indx = typeCount.length - 1; indx >= 0; indx--) {
                    if (typeCount[indx] > 0) {
                        break; // We've found the number of columns to adjust for
                    }

                    newNumberVarColumns++;
                }
                break;
            default: // Fixed-size columns, don't know type of last column
                break;
        }
        numberVarColumns = numberVarColumns - newNumberVarColumns;
        return numberVarColumns;
    }

    /**
     * DOL counterpart of the APL length pass: it sums variable data lengths, fills a two-byte
     * offset table, and trims trailing valueless variable columns from the count stored in SybBCP.
     */
    private int getVarColLengthTotalDOL(ArrayList listParam) throws SQLException, IOException {
        int lengthTotal = 0;
        int lengthIndicator = 0, datatype = 0;
        int totalLen = 0;
        int numberVarColumns = _sybBCP.getNumberVarColumns();
        int col_count = 0;
        int[] typeCount = null;
        int fixedLengthTotal = _sybBCP.getFixedColumnLengthTotal();
        
        // starting position of the variable columns in the row
        fixedLengthTotal = fixedLengthTotal + 6;
        fixedLengthTotal = fixedLengthTotal + 2;
        _adjustmentTable = new AdjustmentTable(numberVarColumns);

        // When a last-column type is already remembered, for instance from an earlier row, the
        // slot array is allocated before the loop; otherwise it is allocated on the first non-null
        // variable column.
        if (_sybBCP._lastColumn > 0) {
            typeCount = checkLastColumn(numberVarColumns, datatype);
        }
        
        for (int col = 0; col < _columnCount; col++) {
            _sybBCP.getColumnMetaDataAll(col * _sybBCP.getIntCol_arraysize(), col * _sybBCP.getStrCol_arraysize());

            datatype = _sybBCP.getDatatype();

            TdsParam param = (TdsParam) listParam.get(col);
            checkValue(param);
            if (_sybBCP.isColumnNull() == 1 || _sybBCP.getNullableDatatype(datatype)) {
                if (param._inValue != null) {
                    if (typeCount == null) { //check for last column
                        typeCount = checkLastColumn(numberVarColumns, datatype );
                    }


                    lengthIndicator = getVarColLengthTotal(param);
                    lengthTotal += lengthIndicator;
                    // count the number of columns with values
                    typeCount = setColumnValueArray(typeCount, col_count, numberVarColumns);
                    col_count = incrementTypeCount(col_count, numberVarColumns);
                } else { 
                    // A null variable column still advances the index so that the trailing-empty
                    // count in recalculateVarColumns sees it as an empty slot.
                    col_count = incrementTypeCount(col_count, numberVarColumns);
                }

                // Every variable column gets an offset entry whether null or not; fillOffSetTable
                // flags null ones, and the returned length advances the position.
                totalLen = fillOffSetTable(listParam, col, fixedLengthTotal);
                fixedLengthTotal += totalLen;
            }

        }
        // The trimmed count must reach recalculateTable before setNumberVarColumns, because
        // recalculateTable compares it with the count SybBCP still holds and does nothing when
        // they are equal.
        numberVarColumns = recalculateVarColumns(typeCount, numberVarColumns);
        _adjustmentTable.recalculateTable(numberVarColumns);
        _sybBCP.setNumberVarColumns(numberVarColumns);
        _buf = null;
        
        return lengthTotal;
    }

    /**
    * Sends one row of a data-only-locked table.
    */
    public void sendDOL(Object mapRows) throws SQLException, IOException {

        int lengthPrefix  = 0, tokenLength = 0;
        int numberFixedColumns = _sybBCP.getFixedColumnLengthTotal();
        int numberVarColumns = _sybBCP.getNumberVarColumns();
        int lengthVariableColumns = 0;
        
        //Build Variable Length columns.
        lengthVariableColumns = getVarColLengthTotalDOL((ArrayList)mapRows);

        // Re-read because getVarColLengthTotalDOL may have reduced the count for this row.
        numberVarColumns = _sybBCP.getNumberVarColumns();
       
        // The 2 covers the row-length short written just before the variable columns.
        lengthPrefix = (numberVarColumns == 0) ? 0 : 2;// if no VarDataLen then no prefix needed
        
        // DOL offsets are written as two-byte shorts, so the table adds 2 bytes per entry.
        int offsetTableLength = (numberVarColumns * 2); // for each varchar,text,image column offset table has a entry 
        lengthPrefix +=  numberFixedColumns + lengthVariableColumns + offsetTableLength;

        // For example, 10 bytes of fixed columns, 20 bytes of variable data and 2 variable columns
        // give a prefix of 2+10+20+4 = 36 and a token length of 42.
        tokenLength = 6 + lengthPrefix;
        
        _tdsOut.writeShort(tokenLength); // row length
        _tdsOut.writeShort(0); // current row
        _tdsOut.writeShort(0);
        _tdsOut.writeShort(numberVarColumns);

        if (numberFixedColumns > 0) {
            writeFixedColumns((ArrayList)mapRows);
        }
        
        if (numberVarColumns > 0) {
            _tdsOut.writeShort(tokenLength);
            writeVariableColumns((ArrayList)mapRows);
            //write text and image if any
            if (_textimageCount > 0) {
            	writeTextAndImage((ArrayList)mapRows, 1);
            } 
            else {
            	_adjustmentTable.writeDOLOffSetTable();
            }
        } 

        // getVarColLengthTotalDOL overwrote the variable column count for this row, so it is reset
        // before the next row, as are the text/image count and the value flag.
        _sybBCP.resetNumberVarColumns();
        _textimageCount = 0;
        _hasValue = false;
        _adjustmentTable = null;
        mapRows = null;
        
    }

	/**
	 * Sends one row of an allpages-locked table.
	 */
	public void sendAPL(Object desData) throws SQLException, IOException{

		// build varColumns
		int lengthTotal = 0;
		int lengthTotalRow = 0;

		int numberVarColumns = _sybBCP.getNumberVarColumns();
		lengthTotal = getVarColLengthTotalAPL((ArrayList) desData);

		int numberFixedColumns = _sybBCP.getFixedColumnLengthTotal();
		// The count used here is read before the length pass, since the APL pass does not trim it.
		// For example, 10 fixed bytes, 30 bytes of variable data and 3 variable columns give
		// 2+10+30+3+2+2 = 49 before any adjustment entries.
		lengthTotalRow = 2 + numberFixedColumns + ((numberVarColumns == 0) ? 0
				: lengthTotal + numberVarColumns + 2 + 2);
		if (numberVarColumns > 0) {
			// getAdjustTableLength also shrinks the adjustment table to its filled entries, so it
			// must run before writeOffSetTable writes that table.
			lengthTotalRow = lengthTotalRow
					+ _adjustmentTable.getAdjustTableLength();
		}

		// Write Header data
		_tdsOut.writeShort(lengthTotalRow);
		// The variable-column count goes out as a single byte.
		_tdsOut.writeByte(numberVarColumns);

		// Nullabitarray is always zero in our tds message implementation
		_tdsOut.writeByte(0);
        
        if (numberFixedColumns > 0) {
            writeFixedColumns((ArrayList)desData);
        }

        // If VarChar column type, add offset table with data
        // then write out the offset table
        if (numberVarColumns > 0) {
            _tdsOut.writeShort(lengthTotalRow);
            writeVariableColumns((ArrayList)desData);
            //write text and image if any
            if (_textimageCount > 0) {
            	writeTextAndImage((ArrayList)desData, 0);
            } else {
            	_adjustmentTable.writeOffSetTable();
            }
        }


        desData = null;
        _textimageCount = 0;
        _adjustmentTable = null;
        _buf = null;
    }
   
    /**
     * Writes the variable-section columns in column order and skips entries already nulled by
     * writeFixedColumns. Types 34 and 35 get a 16-byte zero placeholder and stay in the list so
     * that writeTextAndImage can send their data; every other column is nulled once written.
     */
    private void writeVariableColumns(ArrayList dataLis) throws SQLException, IOException {        
        for(int col = 0; col < _columnCount; col++) {
            TdsParam param = null;
                   
            param = (TdsParam) dataLis.get(col);
            if (param == null) {
                continue;
            }

            _sybBCP.getColumnMetaDataAll(col * _sybBCP.getIntCol_arraysize(), col * _sybBCP.getStrCol_arraysize());
            int datatype = _sybBCP.getDatatype();
            
            if (_sybBCP.isColumnNull() == 1 || _sybBCP.getNullableDatatype(datatype)) {
                
                int columnLength = _sybBCP.getColumnLength();
                switch (datatype) {
                    case 34 : // fall through
                    case 35 : // 16-byte text pointer placeholder
                        if (param._inValue != null) {
                            _tdsOut.writeLong(0L);
                            _tdsOut.writeLong(0L);
                        }
                        break;
                    case 110 :
                        dataLis.set(col, null);
                        if (param._inValue != null) {
                            String strvaluesc = Convert.objectToString(param._inValue);

                            // The decimal text is scaled by 10^4 and truncated; for example,
                            // "12.3456" is written as 123456 in 4 or 8 bytes. Any other column
                            // length writes nothing.
                            if (columnLength == 4) {
                                int iscvalue = new BigDecimal(strvaluesc).movePointRight(4).intValue();

                                _tdsOut.writeInt(iscvalue);
                            } else if (columnLength == 8) {
                                long iscvalue = new BigDecimal(strvaluesc).movePointRight(4).longValue();

                                _tdsOut.writeLong(iscvalue);
                            }
                        }
                        break;
                    default :
                        dataLis.set(col, null);
                        writeTdsBcpCol(param);
                }
            }
        }   
    }
    
    /**
     * Sends each remaining non-null list entry, which after the earlier passes are the 34/35
     * columns, as a block with a zero short, a datatype byte, a column byte, a two-byte offset, a
     * four-byte length and the data. writeType 0 selects the APL offset table and 1 the DOL one;
     * the table is written once, just before the first block.
     */
    private void writeTextAndImage(ArrayList dataLis, int writeType) throws SQLException, IOException {        
        boolean writeTable = true;
    	int textImagePtrIndex = 0;
    	
        for(int col = 0; col < _columnCount; col++) {
            TdsParam param = null;
    
            param = (TdsParam) dataLis.get(col);
    		if(param == null || param._inValue == null) {
    		    continue;
    		}
    
            _sybBCP.getColumnMetaDataAll(col * _sybBCP.getIntCol_arraysize(), col * _sybBCP.getStrCol_arraysize());
            int datatype = _sybBCP.getDatatype();
    			
    		byte[] data = null;

            switch(datatype) {
    			case 34 : // fall through
    			case 35 : {
                    if(param._inValue instanceof String) {
                        data = _tdsOut.toBytes(param._inValue.toString());
        			}
    				else if (param._inValue instanceof byte[]) {
    					data = (byte[])param._inValue;
    				}
                    else if (param._inValue instanceof InputStream) {
                        InputStream in = (InputStream)param._inValue;
                        int total = 0;
                        int bytesRead = 0;
                        int dataLen = (param._scale == -1) ? in.available() : param._scale;
    
                        data = new byte[dataLen];
                        // Reads the stream in chunks of at most 2048 bytes until dataLen bytes
                        // have arrived or the stream reports end of data.
                        while(total < dataLen) {
                            try {
                                bytesRead = in.read(data, total, 
                                                    (((dataLen-total) > 2048) ? 
                                                     2048 : (dataLen-total)));
    							} catch(IOException io) {
    								throw new TdsInputStreamIOException(io.toString());
    							}
                            if (bytesRead < 0) {
                                break; // No data read 
                            }
                            total += bytesRead;
                        } 
                    }	
                    break;
    			}
    	
    			default :
    			break;
    		}
        
    		// An empty value is sent as a single space rather than with length 0.
    		if (data.length == 0 ) {
    			data = new byte[1];
    			data[0]=(byte)' ';
    		}
    		if (writeTable) {
    			if (writeType == 0) {
    				_adjustmentTable.writeOffSetTable();
    		    }
    		    else {
    		    	_adjustmentTable.writeDOLOffSetTable();
    		    }
    			writeTable = false;
    		}
            _tdsOut.writeShort(0);
    	    _tdsOut.writeByte(datatype);
            // The column byte counts down from 255; for example, column index 2 is written as 253.
            _tdsOut.writeByte(256-(col+1)); // col no
    		// Text/image offsets are consumed in the order addoffset recorded them for non-null
    		// 34/35 columns, so both passes must walk the columns in the same order.
    		int offset = _adjustmentTable.offsetTextImage[textImagePtrIndex++];
    		_tdsOut.writeShort(offset); //offset
    		_tdsOut.writeInt(data.length); // length
    		_tdsOut.write(data);
            //set null in list
            dataLis.set(col, null);
        }    
    }
    
    /**
     * Writes the columns that are neither null-capable nor of a nullable datatype, converting each
     * value to the metadata's type unless the column is an identity column, then padding some
     * types to the full column length. Each written entry is nulled so that writeVariableColumns
     * skips it.
     */
    private void writeFixedColumns(ArrayList dataLis) throws SQLException, IOException {        
        for(int col = 0; col < _columnCount; col++) {
            TdsParam param = null;
            int _tmpColumnLength = 0;
            byte[] buffer = null;
            
            param = (TdsParam) dataLis.get(col);

            if (param == null) {
    			continue;
            }

            _sybBCP.getColumnMetaDataAll(col * _sybBCP.getIntCol_arraysize(), col * _sybBCP.getStrCol_arraysize());
            int datatype = _sybBCP.getDatatype();
            
        	// Variable-section columns are left in the list for writeVariableColumns.
        	if (!(_sybBCP.isColumnNull() == 0 && !_sybBCP.getNullableDatatype(datatype))) {
        		continue;
        	}
            
            dataLis.set(col, null);
            int columnLength = _sybBCP.getColumnLength();

            // convert the value to the types of the column metadata
        	if (_sybBCP.getIdentityColumn() == 0) { // not an identity column
            		param = setSQLTypes(param, datatype, columnLength);
            }

            switch (datatype) {
                case 45 :
                    // pad with zeros up to the column length
    		    _tmpColumnLength = writeTdsBcpCol(param); 
                	// Pads with zero bytes; for example, a column length of 8 with 5 bytes written
                	// gets 3 zero bytes.
                	_tmpColumnLength = columnLength - _tmpColumnLength;
                	if (_tmpColumnLength > 0) {
                		buffer = new byte[_tmpColumnLength];
                		for (int cc=0; cc<_tmpColumnLength; ++cc) {
                			buffer[cc]=0;
                		}
                		_tdsOut.write(buffer);
                	}
                    break;
                case 47 :
                    // If the buffer length is larger than column length adjust it.
                    _buf = checkValue(param); 
                    if (_buf == null) {
                    	break;
                    }
                    // The same truncation as in getVarColLengthTotal: the parameter is cut to the
                    // column length before writing, and the shortfall is then padded with spaces.
                    if (_buf.length > columnLength) {
                        byte[] _tmpbuffer = new byte[columnLength];
                        System.arraycopy(_buf, 0, _tmpbuffer, 0, columnLength);
                        // to make sure char field shows the correct value
                        if (param._inValue instanceof String) {
                            param._inValue = new String(_tmpbuffer, _tdsOut.getCharset());
                        }
                        else if (param._inValue instanceof byte[]) {
                            param._inValue = _tmpbuffer;
                        }                    
                        _tmpColumnLength = _tmpbuffer.length;
                    }
                    // pad with spaces up to the column length
                    _tmpColumnLength = writeTdsBcpCol(param); 
                    _tmpColumnLength = columnLength - _tmpColumnLength;
                    if (_tmpColumnLength > 0) {
                        buffer = new byte[_tmpColumnLength];
                        for (int cc=0; cc<_tmpColumnLength; ++cc) {
                            buffer[cc]=' ';
                        }
                        _tdsOut.write(buffer);
                    }
                    break;

                case 48 : // fall through
                case 52 : // fall through
                case 56 : // fall through
                case 63 : // fall through
                case 65 : // fall through
                case 66 : // fall through
                case 67 : // fall through
                case 191 :
                    // identity columns are sent as zeros
                    if (_sybBCP.getIdentityColumn() == 1) {
                        for (int cc=0; cc < columnLength; ++cc) {
                            _tdsOut.writeByte(0);
                        }
                    }
                    else {
                        writeTdsBcpCol(param);
                    }
                    break;
                case 60 : // fall through
                case 122 :
                    String strValue = Convert.objectToString(param._inValue);
                    if (columnLength == 4) {
                        int iscvalue = new BigDecimal(strValue).movePointRight(4).intValue();
                        _tdsOut.writeInt(iscvalue);
                    }
                    else if (columnLength == 8){
                        long iscvalue = new BigDecimal(strValue).movePointRight(4).longValue();
                        _tdsOut.writeLong(iscvalue);
                    }
                    break;
                    
                case 225 :
                    // pad with two-byte spaces up to the column length
                    _tmpColumnLength = writeTdsBcpCol(param);
                    // Pads in two-byte units; for example, a column length of 10 with 6 bytes
                    // written gets 2 space shorts.
                    _tmpColumnLength = (columnLength - _tmpColumnLength) / 2;
                    
                    
                    for (int i=0; i < _tmpColumnLength; i++)
                    	_tdsOut.writeShort(' ');
		    
                    break;
            	    
                default: // write result similar to writeTdsCol
                    writeTdsBcpCol(param); 
            } // end of switch
        } // end of columnCount writing
    }



    /**
     * Returns the length the value of a variable column takes in the row,
     * 0 if the value is null.
     */
    private int calculateVariableColLen(int col, ArrayList listParam) throws SQLException, IOException {
        int lengthTotal = 0;
        TdsParam param = (TdsParam)listParam.get(col);
        
        if (param._inValue == null) {
            return lengthTotal;
        }

        int[] typeInfo = new int[4];
        int columnLength = _sybBCP.getColumnLength();
        int datatype = _sybBCP.getDatatype();

        param = setSQLTypes(param, datatype, columnLength);

        switch (datatype) {
        case 34: // fall through
        case 35: // fall through
        case 68: // fall through
        case 108: // fall through
        case 110:
                // These types count their declared column length instead of the size of the value.
                lengthTotal = columnLength;
                break;
        case 111 :
        {
            // A 4-byte type 111 counts its column length; any other length falls through to the
            // precision and scale path of 106 and then to the default case.
            if (columnLength == 4) {
                lengthTotal = columnLength;
                break;
            }
            // otherwise continue with precision and scale
        }
        case 106 :
                param._scale = _sybBCP.getScale();
                param._precision = _sybBCP.getPrecision();
                typeInfo[2] = param._precision;
                // fall through
        default:
                // dataTypeInfo fills typeInfo, and slot 1 holds the length the value will take
                // when written.
                _tdsOut.dataTypeInfo(param, typeInfo);
                lengthTotal = typeInfo[1];
                break;
	case 225 :
	    // Uses the Unicode byte form prepared by checkValue or setSQLTypes.
	    lengthTotal = param._cvtString.length;
	    break;
        }
        return lengthTotal;
    }

    /**
     *  Fill offset Table 
     *
     *  ptrPos - Logical position in the BCP data stream (offset table + data)
     */
    private int fillOffSetTable(ArrayList listParam, int col, int ptrPos) throws SQLException, IOException {
        int datatype = _sybBCP.getDatatype();
        int lengthPrefix   = calculateVariableColLen(col, listParam); 
       
        if (lengthPrefix == 0) {
            ptrPos = ptrPos | 0x2000;
        }

        if (_sybBCP.getColumnId() != _columnCount || !_lastTextColNull) {
            _adjustmentTable.addoffset( ptrPos, datatype, lengthPrefix, false);
        }

        return lengthPrefix;
    }


    /**
     * For each APL variable column, stores the position within its 256-byte block in the offset
     * table. When the position enters blocks beyond _iprev, one adjustment entry holding nullIndex
     * is added per new block. For example, with _iprev 0 and position 530, q is 2, offset 18 is
     * stored, two entries are added, and _iprev becomes 2.
     */
    private int calculateAdjustLengthAPL(ArrayList listParam, int ptrPos, int col, boolean end,
        int nullIndex) throws SQLException, IOException {
        int lengthPrefix   = 0, quoSize = 0;
        int q = 0;
        int datatype = _sybBCP.getDatatype();
        
        if (!end) {
            lengthPrefix =  calculateVariableColLen(col, listParam);
            q = ptrPos / BOUNDARY;

            if (q > 0) {
                // For a non-null 34/35 column, the full unreduced position is passed on, so
                // addoffset stores it as the text/image offset.
                quoSize = (lengthPrefix > 0) ? ptrPos : 0;
                _adjustmentTable.addoffset( (ptrPos % BOUNDARY), datatype, quoSize, true);

                // The difference between q and _iprev is the number of blocks newly crossed;
                // _iprev then becomes q, and the do-while adds one entry per crossed block.
                if (q != _iprev) {
                    q = q - _iprev;
                    _iprev = q + _iprev;
                    do {
                        _adjustmentTable.add(nullIndex);
                    }
                    while (--q > 0);
                }
            } else { //less than 256 in ptrPos
                quoSize = (lengthPrefix > 0) ? ptrPos : 0;
                _adjustmentTable.addoffset( ptrPos, datatype, quoSize, false);
            }
        } else {
            // The end call records the end-of-row position, with no datatype, in the offset
            // table's extra slot.
            q = ptrPos / BOUNDARY;

            if (q > 0) {
                _adjustmentTable.addoffset(ptrPos % BOUNDARY);

                if (q != _iprev) {
                    q = q - _iprev;
                    _iprev = q + _iprev;
                    do {
                        _adjustmentTable.add(nullIndex);
                    }
                    while (--q > 0);
                }
            } else {//EOT
                _adjustmentTable.addoffset(ptrPos);
            } 
            _iprev = 0;
        } 
        return lengthPrefix; // length prefix
    }

    /**
     * This method sets the proper datatype depending on the columnMetaData
     * This will make typeInfo work properly in writeParam.
     */
     
    private TdsParam setSQLTypes(TdsParam param, int datatype, int columnLength) throws SQLException {
    
        // Leaves the parameter unchanged when its SQL type already matches the metadata. Otherwise
        // it converts _inValue according to the column datatype and usually takes the metadata SQL
        // type; types 65 to 68 set fixed java.sql.Types values instead. Types 38, 68 and 109
        // convert only for the column lengths listed, and type 37 is left as is.
        int _metaDataSQLType = _sybBCP.getSQLType();
    
        if (_metaDataSQLType == param._sqlType) { 	// No need to check and convert the data.
            return param;
        }
    
        switch (datatype) {
            case 37 :
                break;
            case 38 :
                switch (columnLength) {
                    case 2 :
                    case 4 : {
                        param._inValue = Convert.objectToInt(param._inValue);
                        param._sqlType = _metaDataSQLType;
                        break;
                    }
    
                    case 8 : {
                        param._inValue = Convert.objectToLong(param._inValue);
                        param._sqlType = _metaDataSQLType;
                        break;
                    }
                }
                break;
            case 39 : // fall through
            case 47 : // fall through
            case 175 : {
                // Only String values are converted here; usertypes 34 and 35 keep the Unicode byte
                // form from checkValue.
                if (((_sybBCP.getUsertype() != 34) && (_sybBCP.getUsertype() != 35) &&
                      param._inValue instanceof String)) {
                    param._inValue = Convert.objectToString(param._inValue);
                    param._sqlType = _metaDataSQLType;
		}
                break;
            }
            case 45 :
                param._inValue = Convert.objectToBytes(param._inValue);
                param._sqlType = _metaDataSQLType;
                break;
            case 48 : // fall through
            case 52 : // fall through
            case 56 : {
                param._inValue = Convert.objectToInt(param._inValue);
                param._sqlType = _metaDataSQLType;
                break;
            }
            case 50 : {
                param._inValue = Convert.objectToBoolean(param._inValue);
                param._sqlType = _metaDataSQLType;
                break;
            }
            case 55 : // fall through
            case 60 : // fall through
            case 63 : // fall through
            case 106 : // fall through
            case 108 : // fall through
            case 110 : // fall through
            case 122 : {
                param._inValue = Convert.objectToBigDecimal(param._inValue);
                param._sqlType = _metaDataSQLType;
                break;
            }
            case 59 : {
                param._inValue = Convert.objectToFloat(param._inValue);
                param._sqlType = _metaDataSQLType;
                break;
            }
            case 62 : {
                param._inValue = Convert.objectToDouble(param._inValue);
                param._sqlType = _metaDataSQLType;
                break;
            }
	    case 65: {
		param._inValue  = Convert.objectToUSmallInt(param._inValue);
		param._sqlType = java.sql.Types.SMALLINT;
		break;	
	    }
	    case 66: {
		param._inValue = Convert.objectToUInt(param._inValue);
		param._sqlType = java.sql.Types.INTEGER;
		break;
	    }
	    case 67: {
		param._inValue = Convert.objectToUBigInt(param._inValue);
		param._sqlType = java.sql.Types.NUMERIC;
		break;
	    }
	    case 68: {
		switch (columnLength) {
		case 2: {
		    param._inValue = Convert.objectToUSmallInt(param._inValue);
		    param._sqlType = java.sql.Types.SMALLINT;
		    break;
		}
		case 4: {
		    param._inValue = Convert.objectToUInt(param._inValue);
		    param._sqlType = java.sql.Types.INTEGER;
		    break;
		}
		case 8: {
		    param._inValue = Convert.objectToUBigInt(param._inValue);
		    param._sqlType = java.sql.Types.NUMERIC;
		    break;
                }
	      }
	      break;
	    }
            case 109 :
                switch (columnLength) {
                    case 4 : {
                        param._inValue = Convert.objectToFloat(param._inValue);
                        param._sqlType = _metaDataSQLType;
                        break;
                    }
                    case 8 : {
                        param._inValue = Convert.objectToDouble(param._inValue);
                        param._sqlType = _metaDataSQLType;
                        break;
                    }
                }
                break;
            case 191 :
                param._inValue = Convert.objectToLong(param._inValue);
                param._sqlType = _metaDataSQLType;
                break;
            case 225 : {
                // A value not yet converted by checkValue is first saved as a String; after that
                // the String is re-encoded on every call.
                if (param._cvtString == null) {
                    param._parameterAsAString = (String)param._inValue;
                    param._sqlType = _metaDataSQLType;
                }
                param._cvtString = param.stringToUnicodeBytes(param._parameterAsAString);
                param._inValue = param._cvtString;
                param._parameterHoldsUnicharData = true;
                break;
            }
            default : {
                param._sqlType = _metaDataSQLType;
                break;
            }
        }
        return param;
    }

     /**
      * Writes one value through writeParam, after overriding the length, precision or scale from
      * the metadata for some types. It returns typeInfo[1], which callers use to compute padding;
      * a null value writes nothing and returns 0.
      */
     private int writeTdsBcpCol(TdsParam param) throws IOException, SQLException {

        int[] typeInfo = new int[4];
        int datatype = _sybBCP.getDatatype();
        int columnLength;
        
        if (param._inValue != null) { // if not null			
            _tdsOut.dataTypeInfo(param, typeInfo);
            
            columnLength = _sybBCP.getColumnLength();

            switch (datatype) {
                case 50 : // fall through
                case 58 : // fall through
                case 59 : // fall through
                case 62 : // fall through
                case 111 : {
                    // These types are written with the column's declared length.
                    typeInfo[1] = columnLength;
                    break;
                }
                case 55 : // fall through
                case 106 : {        
                    param._scale =  _sybBCP.getScale();
                    param._precision = _sybBCP.getPrecision();
                    typeInfo[2] = param._precision;
                    break;	
                }	   
                case 63 : // fall through
                case 108 : { 
                    param._precision = _sybBCP.getPrecision();
                    typeInfo[2] = param._precision;
                    param._scale =  _sybBCP.getScale();
                    typeInfo[3] = param._scale;
                    typeInfo[1] = columnLength; // actual length
                    break;
                }
                case 67 : // fall through
                case 68 : {
                    // Only 8-byte 67/68 columns take precision, scale and length from the
                    // metadata.
                    if (columnLength == 8) { 
                        param._precision = _sybBCP.getPrecision();
                        typeInfo[2] = param._precision;
                        param._scale =  _sybBCP.getScale();
                        typeInfo[3] = param._scale;
                        typeInfo[1] = columnLength; // actual length
                    }
                    break;
                }
                default :
                    break;
            }
            _tdsOut.writeParam(param, typeInfo);
        }
        return typeInfo[1];
     }


    // Private classes for adjust and short offset tables

    private class AdjustmentTable {
        int adjustptr = 0;
        int offsetptr = 0;
        int textptr = 0;
        int [] adjustmentTable;
        private int [] offsetTable;
        int [] offsetTextImage;

        private AdjustmentTable(int numberVarColumns, int ubound) {
            // The APL table has one extra slot for the end-of-row offset; the DOL constructor has
            // none and no adjustment table.
            this.offsetTable = new int[(numberVarColumns + 1)]; // one extra entry for the end-of-row offset
            this.adjustmentTable = new int[(ubound)];
            // Sized from SybBCP's text/image count; each non-null 34/35 column takes one slot.
            offsetTextImage = new int [_sybBCP.getTextImageCount()];
        }
        
        private AdjustmentTable (int numberVarColumns) {
            this.offsetTable = new int[numberVarColumns];
            offsetTextImage = new int [_sybBCP.getTextImageCount()];
        }
        
        private void addoffset(int offset) { 
            offsetTable[offsetptr]=offset;
            offsetptr++;
        }

        /**
         * For a 34/35 column with a value, records its text/image position: lengthPrefix when quo
         * is set (the full position from the APL path), otherwise offset. The offset itself is
         * then appended unless offsetTable is already full, in which case it is dropped.
         */
        private void addoffset(int offset, int datatype, int lengthPrefix, boolean quo) {
        	
        	switch(datatype) {
        	case 35 :
        	case 34 :
                if (lengthPrefix > 0) {
              	    if (quo) {
              	    	offsetTextImage[textptr] = lengthPrefix;
               	    }
               	    else {
               	    	offsetTextImage[textptr] = offset;
               	    }
                    textptr++;
                }
            }
            
        	if (offsetTable.length == offsetptr) {
                return;
            }

            addoffset(offset); 
        }
        
        private void add(int index) {
            adjustmentTable[adjustptr]=index;
            adjustptr++;
        }
        
        /**
         * Writes the entry count as one byte, then the adjustment table, then the offsets, each
         * list in reverse order and each entry reduced to one byte. For example, offsets [20, 35,
         * 50] are written as 3, 50, 35, 20.
         */
        private void writeOffSetTable() throws IOException{
            int uboff = offsetTable.length;

            if (uboff > 0) {
                _tdsOut.write((byte) uboff); //short offsets

                if (adjustmentTable.length > 0) {
                    writeAdjustTable(); // if adjust table use it here
                }
                for (int x=uboff-1; x >= 0; x--) { //short offset table
                    _tdsOut.write((byte) offsetTable[x]);
                }
            }
        }

        /**
         * DOL offsets are written as shorts in reverse order, with no count byte.
         */
        private void writeDOLOffSetTable() throws IOException {            
            for (int x = offsetTable.length - 1; x >= 0; x--) {
                _tdsOut.writeShort(offsetTable[x]);
            }
        }
        
        private void writeAdjustTable() throws IOException {
            for (int x = adjustmentTable.length - 1; x >= 0; x--) {            
                _tdsOut.write((byte) adjustmentTable[x]);
            }
        }

        /**
         * Keeps only the first numberVarColumns offsets, so trailing empty columns disappear from
         * the table.
         */
        private void recalculateTable(int numberVarColumns) throws IOException {
            if (_sybBCP.getNumberVarColumns() == numberVarColumns) {
                return;
            }

            int[] temp = new int[numberVarColumns];

            for (int indx = 0; indx < numberVarColumns; indx++) {
                temp[indx] = offsetTable[indx];
            }

            offsetTable = temp;
        }

        /**
         * Counts the entries before the first 0 and shrinks the table to them. Recorded entries
         * are nullIndex values starting at 1, so zeros mark unused slots; for example, 8 slots
         * holding two entries give a length of 2.
         */
        private int getAdjustTableLength () throws IOException {
            int a_len = adjustmentTable.length;

            int x = 0;
            int counter = 0;
            while (x < a_len && adjustmentTable[x] != 0) {
                counter++; x++;
            }

            int[] temp = new int[counter];
            for (x = 0 ; x < counter; x++) {
                temp[x] = adjustmentTable[x];
            }

            adjustmentTable = temp;
            return counter;
        }
    }
   
}
