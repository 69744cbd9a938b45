/*
 * Prepares a bulk insert into the table named by a prepared statement. The constructor reduces the
 * table name, runs the "BULK_INSERT" metadata query and packs each column's metadata into flat
 * arrays: nine ints and two strings per column. Defaults that do not start with a digit are
 * replaced by the result of a follow-up select. Callers then load one column at a time with
 * getColumnMetaDataAll, read it through the getters and feed it to setColumnIdList, setValues and
 * findDefaults. bcpSendRow wraps the protocol's row transfer between the "insert bulk" commands
 * and snapshots the variable-column count so resetNumberVarColumns can restore it.
 */
package com.sybase.jdbc3.jdbc;

import com.sybase.jdbc3.tds.TdsConst;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The scalar column fields below describe only the column most recently loaded by
 * getColumnMetaDataAll (or, during addResults, the row being read), so any getter reflects that
 * last load.
 */
public class SybBCP implements TdsConst {
      
    /**
     * Supplies the query text, the table name and the connection used for every metadata lookup
     * and command sent here.
     */
    private SybPreparedStatement _sybStmt;

    /*
     * The following fields hold the metadata of the current column.
     */
    private int _columnCount = 0;
    
    /**
     * Incremented once per setValues call for a variable-length column, so it accumulates over all
     * columns passed through setValues.
     */
    private int _numberVarColumns;   // number of columns that are variable length
    /**
     * Snapshot taken at the start of each bcpSendRow call; resetNumberVarColumns copies it back.
     */
    private int _numberVarColumnSAVE; 
    private int _fixedColLenTotal;  // sum total bytes for all fixed columns
    private String _columnName = null;
    private String _columnDefault = null;
    /**
     * Column names from the query's parenthesised list, in list order; left empty when there is no
     * list or the list holds '?', and null when the table reports zero columns.
     */
    private ArrayList _columnDef = null;
    private String _columnIdStr = null;
    private int _columnId = 0;
    private int _datatype = 0;
    private int _usertype = 0;
    private int _identityCol = 0;
    private int _columnLength = 0;
    private int _precision = 0;
    private int _scale = 0;
    private int _isColumnNull = 0;
    /**
     * -1 means not yet read; addResults stores the value from the first metadata row only.
     */
    private int _table_lock_scheme = -1;
    /**
     * -999 is also what setSQLTypes returns when no mapping matches.
     */
    private int _sqlType = -999;
    /**
     * Server column ids, stored either at the caller's column index or at the position of the
     * matching name in _columnDef.
     */
    private int[] _colId = null;
    private int _pageSize = 0;
    private int _allowedPageSz = 0;
    private String _dbName = null;
    private String _tableName = null;
    private boolean _userDefinedIdentity = false; 

    /**
     * Packed per-column ints with a stride of nine: colid, datatype, usertype, size, precision,
     * scale, nullable, identity flag, SQL type.
     */
    private int[] _int = null;
    /**
     * Packed per-column strings with a stride of two: name at even indices, cleaned default at odd
     * indices.
     */
    private String[] _str = null;
    /**
     * Strides derived in addResults: array length divided by column count, giving 9 and 2.
     */
    private int _intLen = 0;
    private int _strLen = 0;
    private boolean _isLastColText = false;
    /**
     * Set by setLastColumn to the datatype of the column whose id equals the column count, only
     * for a positive lock scheme.
     */
    public int _lastColumn = 0;
    /**
     * Accumulates one " select <default>" clause per function default, in the same column order
     * the defaults occupy in _str.
     */
    private String _functionStr = null;
    /**
     * Sum of COLUMN_SIZE over all metadata rows.
     */
    private int _maxRowLength = 0;
    /**
     * Counts metadata rows whose datatype is 34 or 35.
     */
    private int _textimageCount=0;

    public SybBCP(SybPreparedStatement sybStmt) throws SQLException {
        _sybStmt = sybStmt;
        _dbName = _sybStmt.getDbName();
        _tableName = _sybStmt._table;
        // A qualified name keeps its last part as the table and, when it names one, its first part
        // as the database. For example, "db1.dbo.t1" gives database "db1" and table "t1", and
        // "dbo.t1" keeps the statement's database; the owner is dropped.
        int i = _tableName.indexOf('.');
        if (i != -1) {
        	if (i != _tableName.lastIndexOf('.')) {
        		_dbName = _tableName.substring(0, i);
        	}
        	_tableName = _tableName.substring(_tableName.lastIndexOf('.')+1);
        }

        // The accessor query takes table name, a null second argument and database name in that
        // order.
        PreparedStatement preStmt = _sybStmt._context._conn.getMDA(_sybStmt._context)
        .getMetaDataAccessor("BULK_INSERT", _sybStmt._context);
        preStmt.setString(1, _tableName);
        preStmt.setNull(2, java.sql.Types.VARCHAR);
        preStmt.setString(3, _dbName);
        
        ResultSet rset = null;
        try {
        	rset = preStmt.executeQuery();
        	// The first result set's single row carries the column count and the database name to
        	// use from here on.
        	rset.next();
        	_columnCount = rset.getInt(1);
        	_dbName = rset.getString(2);
        	if (_columnCount == 0) {
        		// Returning here skips getColumnDef, so _columnDef and _colId stay null for a
        		// table reporting no columns.
        		return;
        	} else {
        		// The per-column rows arrive as the next result set; addResults then reads one row
        		// per column from it.
        		if (preStmt.getMoreResults()) {
	        		rset =  preStmt.getResultSet();
	        	}        		            	        		
        		addResults(rset, _columnCount);
        	}
        } catch (SQLException ex) {
        	throw ex;
        }finally {
        	if (rset != null) {
        		rset.close();
        	}
        	preStmt.close();
        }
                        	                
        // Must run after addResults because it sizes _colId from _columnCount.
        getColumnDef();
    }

    /**
     * Splits the text between the query's first "(" and first ")" on commas, trimming each name.
     * For "insert into t (a, b, c) values (?,?,?)" this gives [a, b, c] and a three-slot _colId;
     * for "insert into t values (?,?)" the first parentheses hold '?', so the list stays empty and
     * _colId gets one slot per table column.
     */
    private void getColumnDef(){
        _columnDef = new ArrayList(_columnCount);
        int id = 0;
        String strTemp = _sybStmt._query;
        String str = null;
        int index = strTemp.indexOf("(");
        if (index != -1) {
            String columns = strTemp.substring(index+1, strTemp.indexOf(")"));
            if (columns.indexOf("?") == -1) {
                index = columns.indexOf(",");
                if (index != -1) {
                    str = columns.substring(0, index).trim();
                    _columnDef.add(id,str);
                    str = columns.substring(index+1, columns.length());
                    index = str.indexOf(",");
                    if (index == -1) {
                        id++;
                        _columnDef.add(id,str.trim());
                    }
                    // Each pass stores the segment before the next comma and, when no comma
                    // remains, the tail; " b, c" stores "b" and then "c".
                    while (index != -1) {
                        String myStr = str.substring(0, index).trim();
                        id++;
                        _columnDef.add(id,myStr);
                        index = str.indexOf(",");
                        if (index == -1) {
                            break;
                        }
                        str = str.substring(index+1,str.length());
                        index = str.indexOf(",");
                        if (index == -1) {
                            id++;
                            _columnDef.add(id,str.trim());
                        }
                    }
                } else {
            	    _columnDef.add(id,columns.trim());
                }
            }
            if (_columnDef.size() == 0) {
                _colId = new int[_columnCount];
            } else {
                _colId = new int[_columnDef.size()];
            }
        }
    }

    /**
     * Requires getColumnMetaDataAll to have loaded the column first. Without a name list the id
     * goes to slot i; with one it goes to the slot of the first entry matching the column name or
     * its numeric id, ignoring case, and no match leaves every slot untouched.
     */
    protected void setColumnIdList(int i){
        int k = _columnDef.size();
        if (k == 0) {
            _colId[i] = getColumnId();
            setUserDefinedIdentity();
    	} else {
            for (int j = 0; j < k; j++) {
            	if (getColumnName().equalsIgnoreCase((String)_columnDef.get(j)) ||
            		    _columnIdStr.equalsIgnoreCase((String)_columnDef.get(j))) {
            	    _colId[j] = getColumnId();
                    setUserDefinedIdentity();
            	    break;
            	}
            }
    	}
    }
    
    /**
     * Only ever sets the flag; once true, getIdentityColumn reports 0 for identity columns.
     */
    private void setUserDefinedIdentity() {
        if (getIdentityColumn() == 1){
            _userDefinedIdentity = true;
        }
    }
    
    /**
     * Compares the metadata COLID with the column count, so it records the datatype of the column
     * whose id equals that count.
     */
    private void setLastColumn(int id, int columncount) {
        if (_table_lock_scheme > 0) {
            if (id == columncount) {
            _lastColumn = _datatype;
            }
        }
    }
    
    /**
     * Keeps defaults whose first character parses as an integer; any other default is queued as a
     * select and replaced by the marker "SYBASEFUNCTION". For the default getdate() the clause "
     * select getdate()" is appended.
     */
    private void checkDefaultFunction() {
        String firstChar = _columnDefault.substring(0, 1);

        try {
        	Integer i = Integer.valueOf(firstChar);
            if (i < 0 || i >= 0) {
            	return;
            }
        } catch (Exception ex) {
            // a default that does not start with a digit is evaluated later by the server
            if (_functionStr == null) {
                _functionStr = "";
            }
            _functionStr = _functionStr.concat(" select " + _columnDefault);
            _columnDefault = "SYBASEFUNCTION";
        }
    }

    /**
     * All queued selects run as one batch; each result set replaces one marker, in order.
     */
    private void getDefaultFunctionValue() throws SQLException {
        Statement stmt = _sybStmt._context._conn.createStatement();
        ResultSet rs = stmt.executeQuery(_functionStr);
        findNReplace(rs);

        while (stmt.getMoreResults()) {
            rs = stmt.getResultSet();
            findNReplace(rs);
        }
        stmt.close();
    }

    /**
     * Scans only the default slots (odd indices) and replaces the first marker still present, so
     * the n-th result set fills the n-th function default.
     */
    private void findNReplace(ResultSet rs) throws SQLException {
        rs.next();
        for (int i = 1; i <= _str.length; i = i + 2) {
	        if (_str[i] != null && _str[i].equalsIgnoreCase("SYBASEFUNCTION")) {
	            _str[i] = rs.getString(1);
	            break;
	        }
        }
    }

    /**
     * Reads one metadata row per column and writes its nine ints and two strings at the current
     * cursors.
     */
    private void addResults(ResultSet rs, int columnCount) throws SQLException {
        int intCursor = 0;
    	int strCursor = 0;
    	int start = 0;
    	int columnSize = 0;
        _int = new int[columnCount * 9];
        _str = new String[columnCount * 2];
    	while (rs.next()) {
    		_int[intCursor + start] = rs.getInt("COLID");
    		_str[strCursor + start] = rs.getString("COLUMN_NAME");
    		_datatype = rs.getInt("DATA_TYPE");
    		int usertype = rs.getInt("USERTYPE");
    		int nullable = rs.getInt("NULLABLE");
            // Usertypes 34 and 35 can override DATA_TYPE here; see isUniType.
            _datatype = isUniType(nullable, usertype);
    		_int[++intCursor + start] = _datatype;
    		_int[++intCursor + start] = usertype;
    		columnSize = rs.getInt("COLUMN_SIZE");
    		_int[++intCursor + start] = columnSize;
            _columnLength = columnSize;
    		_int[++intCursor + start] = rs.getInt("PRECISION");
    		_int[++intCursor + start] = rs.getInt("SCALE");
    		_int[++intCursor + start] = nullable;
    		_columnDefault = rs.getString("COLUMN_DEF");
            // Cleans _columnDefault in place and may queue it as a function default before it is
            // stored.
            checkColumnDefault();
            _str[++strCursor + start] = _columnDefault;
    		_int[++intCursor + start] = rs.getInt("IDENTITY_COL");
            if (_table_lock_scheme < 0)
                _table_lock_scheme = rs.getInt("TABLE_LOCK_SCHEME");

            // Only the listed datatypes can become _lastColumn, and only 34 and 35 count toward
            // the text/image total.
            switch (_datatype) {
                case 34:
                case 35:
                    _textimageCount++ ;
                    setLastColumn(rs.getInt("COLID"), columnCount);
                    break;
                case 37:
                case 38:
                case 39:
                case 106:
                case 108:
                case 109:
                case 110:
                case 111:
                case 123:
                case 147:
                    setLastColumn(rs.getInt("COLID"), columnCount);
                    break;
            }
            if (_pageSize == 0)
                _pageSize = rs.getInt("PAGESIZE");

    		// setSQLTypes falls back on the _usertype field, which addResults itself does not
    		// update from the row.
    		_int[++intCursor + start] = setSQLTypes(_datatype, columnSize);
            // Skips past the ninth slot so the next column starts at a multiple of nine.
            intCursor++;
    		strCursor++;
    		_maxRowLength += columnSize;
    	}
    	_intLen = _int.length/columnCount;
    	_strLen = _str.length/columnCount;
        // Runs once, after every row has been read, so each marker is already in _str.
        if (_functionStr != null) {
            getDefaultFunctionValue();
        }
    }
    
    /**
     * Converts the stored 1-based column id to a 0-based index; colid 3 gives 2.
     */
    protected int getId(int count) {
		return (_colId[count] - 1);
    }
    
    protected void setValues() {		
		calculateVarFixedCol(getDatatype());
		return;
    }
    
    /**
     * A nullable column or one of the datatypes in getNullableDatatype counts as variable-length;
     * any other column adds its loaded length to the fixed total.
     */
    private void calculateVarFixedCol(int dataType) {
        if (isColumnNull() == 1 || getNullableDatatype(dataType) == true) {
            _numberVarColumns++;
        } else {
            if (dataType == 63 || dataType == 55) {
                _fixedColLenTotal += _columnLength;
            } else {
                _fixedColLenTotal += getColumnLength();
            }
        }
    }
    
    /**
     * Maps the server datatype to a java.sql.Types code, using the size for 38 and 109: 38 with
     * size 4 gives INTEGER, 109 with size 8 gives FLOAT, and an unmatched size keeps -999.
     */
    private int setSQLTypes(int datatype, int columnSize) {
        int sqlType = -999;
        switch (datatype) {
    	    case 34:
    	    case 37:
            case 45: sqlType = Types.LONGVARBINARY;
    	        break;

            case 35: sqlType = Types.LONGVARCHAR;
                break;

    	    case 38:
    	        switch (columnSize) {
    	        	case 1: sqlType = Types.TINYINT;
    	        		break;
    	        	case 2: sqlType = Types.SMALLINT;
    	            	break;
    	        	case 4: sqlType = Types.INTEGER;
    	                break;
    	        	case 8: sqlType = Types.BIGINT;
    	        		break;
    	        }
    	        break;

    	    case 39:
            case 47: sqlType = Types.VARCHAR;
    	    	break;

            case 48:
            case 50: sqlType = Types.TINYINT;
                break;

            case 49:
            case 123: sqlType = Types.DATE;
                break;

            case 51:
            case 147: sqlType = Types.TIME;
                break;

            case 52:
            case 65: sqlType = Types.SMALLINT;
        	    break;

    	    case 55:
    	    case 60:
    	    case 63:
    	    case 67:
    	    case 106:
    	    case 108:
    	    case 110:
            case 122: sqlType = Types.NUMERIC;
    	    	break;

    		case 56:
            case 66: sqlType = Types.INTEGER;
                break;

    	    case 58:
    	    case 61:
            case 111: sqlType = Types.TIMESTAMP;
    	    	break;

            case 59: sqlType = Types.REAL;
    	    	break;

            case 62: sqlType = Types.FLOAT;
    	    	break;

            case 109:
                switch(columnSize) {
	                case 4: sqlType = Types.REAL;
	                    break;
	                case 8: sqlType = Types.FLOAT;
                }
                break;

            case 175:
            case 225: sqlType = Types.CHAR;
                break;

            case 191: sqlType = Types.BIGINT;
            	break;
            	
            default:
                switch (_usertype) {
                    case 34:
                    case 35:
                        sqlType = Types.LONGVARCHAR;
                        break;
                }
        }
        return sqlType;
    }
    
    private String getTableName() {
        return _tableName;
    }

    public String getDbName() {
        return _dbName;
    }
    /**
     * Sends the optional identity_insert and the insert bulk as one command; with identity and
     * database db1, table t1 the text is "set identity_insert db1..t1 on  insert bulk db1..t1 with
     * arrayinsert".
     */
    private void bcpInit() throws SQLException {
    	String identity = "";
        if (_userDefinedIdentity)
            identity = "set identity_insert " + _dbName + ".." + getTableName() + " on ";
    	Statement stmt = _sybStmt._context._conn.createStatement();
    	stmt.execute(identity +
                " insert bulk " + _dbName + ".." + getTableName() +
                " with arrayinsert");
    	stmt.close();
    }
    
    public SybPreparedStatement getStatement(){
        return _sybStmt;
    }

    /**
     * These datatypes count as variable-length whatever their nullability.
     */
    public boolean getNullableDatatype(int datatype) {
        switch(datatype) {
            case 34:
            case 35:
            case 37:
            case 39:
            case 225: return true;
            default: return false;
        }
    }
    
    
    /**
     * intCounter must be the column index times getIntCol_arraysize and strCounter the index times
     * getStrCol_arraysize; the third column uses 18 and 4.
     */
    public void getColumnMetaDataAll(int intCounter, int strCounter){
    	int i = 0;
    	int j = 0;
    	_columnId = _int[i + intCounter];
    	_columnIdStr = Integer.toString(_columnId);
    	_datatype = _int[++i + intCounter];
    	_usertype = _int[++i + intCounter];
    	_columnLength = _int[++i + intCounter];
    	_precision = _int[++i + intCounter];
    	_scale = _int[++i + intCounter];
    	_isColumnNull = _int[++i + intCounter];
    	_identityCol = _int[++i + intCounter];
    	_sqlType = _int[++i + intCounter];
    	_columnName = _str[j + strCounter];
    	_columnDefault = _str[++j + strCounter];
    }
    
    public int getColumnId() {
    	return _columnId;
    }

    public String getColumnName() {
    	return _columnName;
    }

    public int getDatatype() {
    	return _datatype;
    }

    public int getUsertype() {
    	return _usertype;
    }
    
    public int getColumnLength() {
    	return _columnLength;
    }

    public int getPrecision() {
    	return _precision;
    }

    public int getScale() {
    	return _scale;
    }

    public int isColumnNull() {
    	return _isColumnNull;
    }
    
    /**
     * Null stays null. Quoted text keeps what lies between the first and last single quote, or
     * failing that double quote, so DEFAULT 'abc' gives abc. Unquoted text keeps only its last
     * space-separated token, which checkDefaultFunction may then turn into the marker.
     */
    public String checkColumnDefault() {
        if (_columnDefault == null) {
            return _columnDefault;
        }
        _columnDefault = _columnDefault.trim();
        int value = _columnDefault.indexOf("'");
        if (value != -1) {
            _columnDefault = _columnDefault.substring(value+1, _columnDefault.lastIndexOf("'"));
        } else {
            value = _columnDefault.indexOf("\"");
            if (value != -1) {
                _columnDefault = _columnDefault.substring(value+1, _columnDefault.lastIndexOf("\""));
            } else {
        	    StringTokenizer st = new StringTokenizer(_columnDefault," ");
        	    int tokens = st.countTokens();
        	    while (tokens > 1) {
            	    st.nextToken();
            	    tokens--;
        	    }
        	    _columnDefault = st.nextToken();
        	    checkDefaultFunction();
            }
        }
        return _columnDefault;
    }
    
    public String getColumnDefault() {
    	return _columnDefault;
    }
    
    /**
     * Once a user-supplied identity column is known, clears the loaded identity flag, so this and
     * later calls report 0 until the next column load.
     */
    public int getIdentityColumn(){
        if (_userDefinedIdentity && _identityCol == 1){
            _identityCol = 0;
        }
    	return _identityCol;
    }
    
    public int getTableLockScheme(){
    	return _table_lock_scheme;
    }
    
    public int getSQLType() {
    	return _sqlType;
    }
    
    public int getPageSize() {
    	return _pageSize;
    }
    
    public int getAllowedPageSize() {
	    return _allowedPageSz;
	}
    
    /**
     * Maps 2048, 4096, 8192 and 16384 to 1962, 4010, 8096 and 16298; any other page size leaves
     * the previous value, initially 0.
     */
    private int checkPageSize() {
    	switch(_pageSize) {
    		case 2048: _allowedPageSz = 1962;
    			  break;
	
    		case 4096: _allowedPageSz = 4010;
	    		  break;
	
    		case 8192: _allowedPageSz = 8096;
		    	  break;
	
    		case 16384: _allowedPageSz = 16298;
    			   break;
    	}
    	return _allowedPageSz;
    }
    
    /**
     * Without a name list, defaults apply only when the loaded column's id equals the id stored at
     * slot count; with a list they always apply.
     */
    protected Param findDefaults(Param param, int count) throws SQLException {
        if (_columnDef.size() == 0){
            if (getColumnId() == _colId[count]) {
            	param = setDefaults(param, getDatatype(), getColumnLength());
            }
    	} else{
            param = setDefaults(param, getDatatype(), getColumnLength());
    	}
		return param;
    }
    
    /**
     * Parses the cleaned default by datatype and length into the parameter value and copies the
     * loaded SQL type. Date types read the first ten characters as yyyy-mm-dd and time types
     * characters 11 to 19 as hh:mm:ss. Unlisted types, unmatched lengths and identity columns of
     * type 63 or 108 leave the value null; unparsable text throws an unchecked exception.
     */
    protected Param setDefaults(Param param, int type, int col_length) 
        throws SQLException{
        Object val = null;

    	switch(type) {
            case 38:
            case 68:
	            switch(col_length){
                	case 1:
                	case 2:
                	case 4:
                	    if (type == 68) {
                	        val = new Long(getColumnDefault());
        	            } else {
                	        val = new Integer(getColumnDefault());
        	            }
            	        break;
                	case 8:
        	            if (type == 68){
        	                val = new BigDecimal(getColumnDefault());
        	            } else {
        	                val = new BigInteger(getColumnDefault());
        	            }
            	        break;
        	    }
    	        break;
    	    
            case 39:
            case 47: val = new String(getColumnDefault());
                break;

            case 48:
            case 50:
            case 52:
            case 56:
            case 65: val = new Integer(getColumnDefault());
                break;

            case 49:
            case 123:
                Date date = Date.valueOf(_columnDefault.substring(0,10));
                val = new DateObject(date);
                break;

            case 51:
            case 147:
                Time time = Time.valueOf(_columnDefault.substring(11,19));
                val = new DateObject(time);
                break;

            case 59: val = Convert.objectToFloat(getColumnDefault());
                break;

        	case 61:
            case 111:
	            Timestamp ts = Timestamp.valueOf(getColumnDefault());
	            val = new DateObject(ts);
	    	    break;

            case 62: val = Convert.objectToDouble(getColumnDefault());
                break;

            case 63:
            case 108:
                if (getIdentityColumn() == 0) {
                    val = new BigDecimal(getColumnDefault());
	            }
	            break;

            case 66: val = new Long(getColumnDefault());
                break;

            case 67: val = new BigDecimal(getColumnDefault());
                break;

            case 109:
                switch(col_length) {
                    case 4 : val = Convert.objectToFloat(getColumnDefault());
                        break;
                     case 8 : val = Convert.objectToDouble(getColumnDefault());
                        break;
                }
                break;

            case 191: val = new BigInteger(getColumnDefault());
                break;
	    }
    	param._inValue = val;
    	param._sqlType = getSQLType();
		return param;
	}

    /**
     * The identity_insert off statement uses the database-qualified name, as bcpInit does.
     */
    private void bcpDone() throws IOException, SQLException{
    	Statement stmt = _sybStmt._context._conn.createStatement();
    	StringBuffer cmd = new StringBuffer();
    	
        if (_userDefinedIdentity){
            cmd.append("set identity_insert ").append(getDbName()).append("..");
            cmd.append(getTableName()).append(" off");
    	}
    	cmd.append(" insert bulk ").append(getDbName()).append("..");
    	cmd.append(getTableName()).append(" with  arrayinsert,nodescribe");
    	
    	stmt.execute(cmd.toString());
    	stmt.close();
    	
        // finish the bulk insert by sending an empty row set
    	bcpSendRow(null);
    }
    
    /**
     * Saves the variable-column count before sending so resetNumberVarColumns can restore it. A
     * null list only makes the protocol's empty call; otherwise the rows go between bcpInit and
     * bcpDone, and the protocol's count is returned.
     */
    protected int bcpSendRow(ArrayList paramList) throws SQLException, IOException{
        int sendCount = 0;
		_numberVarColumnSAVE = _numberVarColumns;
        if (paramList == null){
            _sybStmt.getProtocol().prepareAndSendBCP(null,null);
        } else {
    	    bcpInit();
            sendCount = _sybStmt.getProtocol().prepareAndSendBCP(this,paramList);
            bcpDone();
        }
    	return sendCount;
    }
	
	public int getColumnCount(){
		return _columnCount;
	}

	public int getFixedColumnLengthTotal() {
		return _fixedColLenTotal;
	}
	
	public void resetNumberVarColumns() {
		_numberVarColumns = _numberVarColumnSAVE;
	}
	
	public int getNumberVarColumns() {
		return _numberVarColumns;
	}
	
	public void setNumberVarColumns(int number) {
		_numberVarColumns = number;
	}

    public int getIntCol_arraysize(){
        return _intLen;
    }

    public int getStrCol_arraysize(){
        return _strLen;
    } 
    
    /**
     * Always false when the lock scheme is 0.
     */
    public boolean isLastColumnText() {
        if (getTableLockScheme() == 0) {
            _isLastColText = false;
        }
    	return _isLastColText;
    }

    /**
     * Writes the chosen datatype into _datatype; other usertypes, and usertype 34 with a nullable
     * value other than 0 or 1, return the field as addResults set it from DATA_TYPE.
     */
    private int isUniType(int nullable, int usertype){        
        /*
         * Usertype 34 maps to datatype 47 when not nullable and to 39 when
         * nullable; usertype 35 always maps to 39.
         */
        if (usertype == 34){
            if (nullable == 0){
                _datatype = 47;  
            } else if (nullable == 1){
                _datatype = 39;
            }
        } else if (usertype == 35) { 
            _datatype = 39;
        }
        return _datatype;
    }
    
    /**
     * Sum of COLUMN_SIZE across all metadata rows, computed once in addResults.
     */
    public int getMaxRowLength() {
    	return _maxRowLength;
    }
    
    public int getTextImageCount() {
    	return _textimageCount;
    }
}
