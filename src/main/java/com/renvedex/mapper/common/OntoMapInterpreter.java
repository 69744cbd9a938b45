/*
 * Runs a mapping job from the command line: a mapper XML document, found through a MAP_DIMENSION
 * id or given as a file, is validated and unmarshalled, and then the I2B2DEMODATA.OBSERVATION_FACT
 * rows picked by its source concept sets are transformed and written to MAP_DATA_FACT or
 * MAP_AGGR_FACT. The scriptlet language chooses the route. SQL and JEXL compute column values for
 * each row. RX_NORM and RX_NORM_BULK look terms up through the RxNorm web service and also build
 * concept, I2B2 and TABLE_ACCESS rows for each related concept. populateTarget opens one read
 * connection and two write connections with auto-commit off, so a run's writes are committed only
 * after the whole load returns. Instance fields carry state between the steps: the loaded Mapper,
 * the mapper path, the lazily loaded properties and the map id stamped on every fact.
 */
package com.renvedex.mapper.common;

import BeanService.RxConcept;
import BeanService.RxConceptGroup;

import com.renvedex.mapper.jaxbgen.Column;
import com.renvedex.mapper.jaxbgen.DataType;
import com.renvedex.mapper.jaxbgen.InputSet;
import com.renvedex.mapper.jaxbgen.LanguageType;
import com.renvedex.mapper.jaxbgen.Mapper;
import com.renvedex.mapper.jaxbgen.Provenance;
import com.renvedex.mapper.jaxbgen.Scriptlet;
import com.renvedex.mapper.jaxbgen.SourceConceptSet;
import com.renvedex.mapper.jaxbgen.TargetDataModel;

import gov.nih.nlm.mor.axis.services.RxNormDBService.DBManager;
import gov.nih.nlm.mor.axis.services.RxNormDBService.DBManagerService;
import gov.nih.nlm.mor.axis.services.RxNormDBService.DBManagerServiceLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.jexl.Expression;
import org.apache.commons.jexl.ExpressionFactory;
import org.apache.commons.jexl.JexlContext;
import org.apache.commons.jexl.JexlHelper;
import org.apache.log4j.Logger;

public class OntoMapInterpreter {

	/**
	 * Namespace URI handed to SchemaFactory so that the mapper file is checked as a W3C XML Schema
	 * document.
	 */
	private static final String XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	private static final String JDBC_DRIVER = "JDBC_DRIVER";
	/**
	 * A relative path, like MAPPER_PROPERTIES, so both files are resolved against the process
	 * working directory; started elsewhere, loadMapper returns false and getConnection returns
	 * null.
	 */
	private static final String MAPPER_XSD = "mapperSchema.xsd";
	private static final String MAPPER_PROPERTIES = "mapper.properties";
	private static final Logger LOGGER = Logger.getLogger(OntoMapInterpreter.class);
	/**
	 * Key of the system property read by uploadFile, so file names are split on the platform's own
	 * separator.
	 */
	private static final String FILE_SEPARATOR = "file.separator";
	private static final String ID = "id";
	/**
	 * populateTarget compares this with the first four characters of the command-line argument to
	 * tell a "file=" run from an "id=" run.
	 */
	private static final String FILE = "file";
	/**
	 * Map type codes, compared case-insensitively with the Provenance map type. ONE_TO_ONE and
	 * ARCHETYPE take the same branch in every method below, while AGGREGATE selects the grouped
	 * query and the MAP_AGGR_FACT table.
	 */
	private static final String ONE_TO_ONE = "ON";
	private static final String AGGREGATE = "AG";
	private static final String ARCHETYPE = "AR";
	/**
	 * A single backslash character, used to separate the levels of the concept paths that are
	 * built and walked below.
	 */
	private static final String BACKSLASH = "\\"; 
	
	/**
	 * Path of the mapper XML. loadMapInfo sets it from MAP_PATH and main sets it to the uploaded
	 * copy; loadMapper reads it, and insertMapDimension stores it as MAP_PATH.
	 */
	private String mapperXml;
	/**
	 * Null until loadMapper succeeds; every step of populateTarget reads it, so loadMapper must
	 * run first.
	 */
	private Mapper mapper;
	private String conceptCode;	
	private String conceptPath;     
	/**
	 * Written into the MAP_ID column of every fact and used as the key when updateLastRunDate
	 * runs; it comes from the "id=" argument or from the new MAP_DIMENSION row made by
	 * insertMapDimension.
	 */
	private int mapId; 
	private String sourceEncodingCode;
	private String targetEncodingCode;	
	/**
	 * Loaded from mapper.properties the first time getConnection or uploadFile needs it, unless a
	 * caller set it beforehand; it supplies the JDBC settings, UPLOAD_DIR and RXNORM_HOST.
	 */
	private Properties mapperProps;

	
	public Properties getMapperProps() {
		return mapperProps;
	}

	public void setMapperProps(Properties mapperProps) {
		this.mapperProps = mapperProps;
	}

	public String getSourceEncodingCode() {
		return sourceEncodingCode;
	}

	public void setSourceEncodingCode(String sourceEncodingCode) {
		this.sourceEncodingCode = sourceEncodingCode;
	}

	public String getTargetEncodingCode() {
		return targetEncodingCode;
	}

	public void setTargetEncodingCode(String targetEncodingCode) {
		this.targetEncodingCode = targetEncodingCode;
	}

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public String getMapperXml() {
		return mapperXml;
	}

	public void setMapperXml(String mapperXml) {
		this.mapperXml = mapperXml;
	}

	public Mapper getMapper() {
		return mapper;
	}

	public void setMapper(Mapper mapper) {
		this.mapper = mapper;
	}

	public String getConceptCode() {
		return conceptCode;
	}

	public void setConceptCode(String conceptCode) {
		this.conceptCode = conceptCode;
	}

	public String getConceptPath() {
		return conceptPath;
	}

	public void setConceptPath(String conceptPath) {
		this.conceptPath = conceptPath;
	}

	/**
	 * Only main creates instances. Both run modes replace the starting map id of 1001 before any
	 * fact is written: "id=" sets it straight away and "file=" sets it in insertMapDimension.
	 */
	private OntoMapInterpreter(){
      setMapId(1001) ;
	}
	
    /**
     * Dispatches on args[0] only; any further arguments are ignored. Each step returns a boolean
     * or a File, and a failure is logged instead of thrown, so a failed step ends the run without
     * a stack trace.
     */
    public static void main( String[] args )
    {
		OntoMapInterpreter mappingInterpreter = new OntoMapInterpreter();
		
		if (args != null && args.length>0){
			String argument = null;
			File uploadedFile = null;
		
		
			LOGGER.debug("Args[0] : " + args[0]);				
         	argument = args[0];			
           
		
			// regionMatches with ignoreCase true accepts "ID=7" as well as "id=7"; a remainder
			// that is not an integer makes parseInt throw NumberFormatException out of main.
			if (argument.regionMatches(true, 0, "id=", 0, 3)){
				mappingInterpreter.setMapId(Integer.parseInt(argument.substring(3)));
				// loadMapInfo must come first, because it fills mapperXml from MAP_PATH, and
				// loadMapper unmarshals that path.
				if (mappingInterpreter.loadMapInfo()){
					LOGGER.debug("Mapper xml :" + mappingInterpreter.getMapperXml());
				    if (mappingInterpreter.loadMapper()){		
				    	// The argument is passed on so that populateTarget can tell this run from
				    	// a file run; here the MAP_DIMENSION row already exists, so none is
				    	// inserted.
				    	mappingInterpreter.populateTarget(argument);
				    }else{
	           			LOGGER.error("Mapper xml load failure..");
				    }
				}else{
					LOGGER.error("Map info retrieval failure..");
				}
			}else if (argument.regionMatches(true, 0, "file=", 0, 5)){
				// The mapper is copied into UPLOAD_DIR and loaded from the copy, so the MAP_PATH
				// that insertMapDimension records later points into the upload directory.
				uploadedFile = mappingInterpreter.uploadFile(argument.substring(5));
				if (uploadedFile!=null){
					mappingInterpreter.setMapperXml(uploadedFile.getPath());
					if (mappingInterpreter.loadMapper()){		
				    	mappingInterpreter.populateTarget(argument);
				    }else{
	           			LOGGER.error("Mapper xml load failure..");
				    }
				}
			}else{
				LOGGER.error("Incorrect parameters - Filename or Map Id required. Usage: id=<map_id> or file=<filename>");
			}			
		}else{
			LOGGER.error("Insufficient arguments - Filename or Map Id required. Usage: id=<map_id> or file=<filename>");
		}
     }

    //Unmarshal mapper xml file and assign to mapper
    private boolean loadMapper(){
    	boolean result = false;
	    try{
	        // The JAXB context is built from the whole generated package, and the unmarshalled
	        // root is cast to Mapper below.
	        JAXBContext jc = JAXBContext.newInstance( "com.renvedex.mapper.jaxbgen" );
	        Unmarshaller unmarshaller = jc.createUnmarshaller();
				
		    //Validate mapper file using mapperSchema.xsd
	        SchemaFactory schemaFactory = 
	            SchemaFactory.newInstance(XML_SCHEMA);
	        Schema schema = 
	            schemaFactory.newSchema(new File(MAPPER_XSD));
	        // With a schema attached, unmarshal throws on any violation of mapperSchema.xsd, so a
	        // mapper that does not conform is never assigned; result stays false and mapper keeps
	        // its earlier value.
	        unmarshaller.setSchema(schema);		    
	   		setMapper((Mapper)unmarshaller.unmarshal( new File( getMapperXml() ) ));
	   		result = true;
	   		LOGGER.info("Mapper loaded successfully..");
	      }catch(Exception e){
		       // Every failure (missing XSD, missing or unreadable mapper, schema violation, cast)
		       // ends up here and is reported only through the false result.
		       LOGGER.error(e);		       
	      }
		return result;
    }
    
  
    private void populateTarget(String argument){
    	// Connections opened in the try are closed in the finally, whichever way the load ends.
    	Connection sourceConn=null;
    	Connection targetConn=null, targetConn2 = null;	    	
    	int noOfRecords = 0;
    	
    	try{
    		// sourceConn keeps its default auto-commit; it serves the select over OBSERVATION_FACT
    		// and several lookups.
    		sourceConn = getConnection("I2B2DEMODATA");
    		// A second connection to the same schema takes every demodata write. Its inserts stay
    		// uncommitted until the load returns, so lookups made through sourceConn run while
    		// this run's rows are not yet committed.
    		targetConn = getConnection("I2B2DEMODATA");
    		targetConn.setAutoCommit(false);
    		// Writes to the I2B2METADATA schema (the I2B2 and TABLE_ACCESS rows made for RxNorm
    		// concepts) go through this connection.
    		targetConn2 = getConnection("I2B2METADATA");
    		targetConn2.setAutoCommit(false);
    			
    		// Compares the first four characters: "file=/x.xml" gives "file", while "id=7" gives
    		// "id=7" and takes the else branch.
    		if (argument.substring(0, 4).equalsIgnoreCase(FILE)){
    			// insertMapDimension must run before the load because it sets mapId to the new
    			// MAP_ID that every fact carries; when it returns false nothing is loaded and the
    			// commits are skipped.
    			if (insertMapDimension(targetConn)){
    				noOfRecords = readSourceAndLoadTarget(sourceConn, targetConn, targetConn2);
    				// The demodata connection commits before the metadata connection; each commits
    				// its own work.
    				targetConn.commit();
    				targetConn2.commit();
    				LOGGER.info("No. of records loaded : " + noOfRecords);			    	
    			}
    		}else{    	
    			noOfRecords = readSourceAndLoadTarget(sourceConn, targetConn, targetConn2);		
    			targetConn.commit();
    			targetConn2.commit();
		    	LOGGER.info("No. of records loaded : " + noOfRecords);
    		}
    	}catch (Exception e) {
    		// Any exception, including a NullPointerException when getConnection returned null, is
    		// logged here, and the commits above are skipped.
    		LOGGER.error(e);			
		}finally{
			try{
				if (sourceConn!=null){
					sourceConn.close();
				}				
				// the rollbacks undo what a failed load left uncommitted; after the commits they undo nothing
				if (targetConn!=null){
					targetConn.rollback();
					targetConn.close();
				}	
				if (targetConn2!=null){
					targetConn2.rollback();
					targetConn2.close();
				}	
			}catch(SQLException sqle){
				LOGGER.error(sqle);
			}
    	}
    }
    
    //Read each observation from source database and process
    private int readSourceAndLoadTarget(Connection sourceConn, Connection targetConn, Connection targetConn2) throws Exception{	    
	    // Runs in four phases: register encoding metadata, build and run the source select, write
	    // one fact per source row (or per related RxNorm concept), then stamp LAST_RUN_DATE. It
	    // returns the number of facts inserted.
	    ResultSet rs = null;
    	String selectSql, insertSql;
    	int noOfRecords = 0, encodingServiceId = 0, encodingProjectId = 0, projectId = 0;
    	String encodingCdName = "", projectVersion = "", targetConceptCd = "";
    	boolean encodingCdExists = false, encodingProjectExists = false;
    	int index=0;
	    
    	TargetDataModel targetDataModel = mapper.getTargetDataModel();
	    	
    	// Key of the encoding row. For example, project name "P", CDE id 42 and CDE version "1.0"
    	// give "P_42_1.0".
    	encodingCdName = targetDataModel.getProjectName() + "_" + targetDataModel.getCdeId() + "_" + 
    						targetDataModel.getCdeVersion();
    	// The existence check reads through sourceConn, while the insert below goes through
    	// targetConn.
    	encodingCdExists = checkEncodingCd(encodingCdName, sourceConn);
    	
    	if (!encodingCdExists){	    	
	    	insertEncodingCd(targetDataModel, encodingCdName, targetConn);
    	}		   
    	// Returns the id of the ENCODING_SERVICE row whose SERVICE_URL matches, and inserts such a
    	// row first when there is none.
    	encodingServiceId = insertServiceURL(targetDataModel, targetConn, sourceConn);
    	projectId = targetDataModel.getProjectId().intValue();    	
    	projectVersion = targetDataModel.getProjectVersion();  
    	// A result of 0 means no ENCODING_PROJECT row matches this project id and version.
    	encodingProjectId = checkEncodingProject(projectId, projectVersion, sourceConn);	    	
    	encodingProjectExists = (encodingProjectId != 0)? true : false;       
    	if (!encodingProjectExists){
    		encodingProjectId = insertEncodingProject(targetDataModel, encodingServiceId, targetConn);	    			    		
    	}
    	// A link row is added only when the encoding code or the project was created in this run;
    	// when both already existed, no row is added.
    	if (!encodingCdExists || !encodingProjectExists){
    		insertProjectLink(encodingProjectId, encodingCdName, targetConn);
    	}
	    
		Scriptlet scriptlet = mapper.getScriptlet();
		
		// Only SQL and JEXL use a single target concept: its CONCEPT_DIMENSION row is tagged with
		// the encoding code and its CONCEPT_CD is fetched once, giving "" when the path has no
		// row. The RxNorm branches compute targetConceptCd per related concept instead.
		if (scriptlet.getLanguage().equals(LanguageType.SQL) || scriptlet.getLanguage().equals(LanguageType.JEXL)){
			//Set encode_cd for concept_path 
			updateEncodingCd(targetConn, encodingCdName, targetDataModel.getTargetConceptPath());
			targetConceptCd = getTargetConceptCd(targetDataModel.getTargetConceptPath(), sourceConn);
		}
		    	
    	selectSql = prepareSelectSql();    	
    	LOGGER.info("SelectSql : " +selectSql);
    	
    	// The select text comes from prepareSelectSql and its placeholders are filled by
    	// bindSourceConceptSet; both walk the same source concept sets in the same order.
    	PreparedStatement selectStmt = sourceConn.prepareStatement(selectSql);
    	bindSourceConceptSet(selectStmt);
    	rs = selectStmt.executeQuery();       
    	
    	// One insert text serves every row, although a new PreparedStatement is made and closed
    	// for each row.
    	insertSql = prepareInsertSql();
        LOGGER.info("InsertSql : " + insertSql);
        
    	
    	if (scriptlet.getLanguage().equals(LanguageType.SQL) || scriptlet.getLanguage().equals(LanguageType.JEXL)){
    		while(rs.next()){
	    		PreparedStatement pstmt = targetConn.prepareStatement(insertSql);
	    		//note source data is expected to be in same order as target. automation depends on this
	    		index=0;
	    		
	    		// For ONE_TO_ONE and ARCHETYPE the first 20 select columns are copied to the same
	    		// 20 insert positions, except that CONCEPT_CD takes the target code and
	    		// CONCEPT_PATH takes the target path.
	    		if (getMapper().getProvenance().getMapType().equalsIgnoreCase(ONE_TO_ONE) || 
	    				getMapper().getProvenance().getMapType().equalsIgnoreCase(ARCHETYPE)){
	    			pstmt.setInt(1, rs.getInt(1)); //ENCOUNTER_NUM
		    		pstmt.setInt(2, rs.getInt(2)); //PATIENT_NUM
		    		pstmt.setString(3, targetConceptCd); //CONCEPT_CD
		    		pstmt.setString(4, rs.getString(4)); //PROVIDER_ID
		    		pstmt.setDate(5, rs.getDate(5)); //START_DATE
		    		pstmt.setString(6, rs.getString(6)); //MODIFIER_CD
		    		pstmt.setString(7, rs.getString(7)); //VALTYPE_CD
		    		pstmt.setString(8, rs.getString(8)); //VALUEFLAG_CD
		    		pstmt.setFloat(9, rs.getFloat(9)); //QUANTITY_NUM
		    		pstmt.setString(10, rs.getString(10)); //UNITS_CD
		    		pstmt.setDate(11, rs.getDate(11)); //END_DATE
		    		pstmt.setString(12, rs.getString(12)); //LOCATION_CD
		    		pstmt.setInt(13, rs.getInt(13)); //CONFIDENCE_NUM
		    		pstmt.setDate(14, rs.getDate(14)); //UPDATE_DATE
		    		pstmt.setDate(15, rs.getDate(15)); //DOWNLOAD_DATE
		    		pstmt.setDate(16, rs.getDate(16)); //IMPORT_DATE
		    		pstmt.setString(17, rs.getString(17)); //SOURCESYSTEM_CD
		    		pstmt.setInt(18, rs.getInt(18)); //UPLOAD_ID
		    		pstmt.setString(19, targetDataModel.getTargetConceptPath()); //CONCEPT_PATH
		    		pstmt.setInt(20, rs.getInt(20)); //OBSERVATION_FACT_ID		    
	    		
		    		// After the fixed columns, index is 20, so the first scriptlet column is read
		    		// from result column 21 and bound to parameter 21.
		    		index=20;
	    		}else if (getMapper().getProvenance().getMapType().equalsIgnoreCase(AGGREGATE)){
	    			pstmt.setString(1,targetDataModel.getTargetConceptPath()); //CONCEPT_PATH
	    			// For AGGREGATE the select starts with CONCEPT_PATH alone, so the scriptlet
	    			// columns begin at position 2 on both sides.
	    			index=1;
	    		}
    		
	    		List<Column> columnList = scriptlet.getColumn();	    		
	    		// Column i is read at index+1 and bound at the same position, so the select and
	    		// insert lists must stay in scriptlet order. With two columns under ONE_TO_ONE
	    		// they occupy positions 21 and 22.
	    		for(int i=0;i<columnList.size(); i++){
	    			Column column = columnList.get(i);
	    			
	    			String value = rs.getString(index +1);   			
	    			// Under JEXL the raw string from the source column is run through the column's
	    			// expression; a null result stays null instead of becoming the text "null".
	    			if (scriptlet.getLanguage().equals(LanguageType.JEXL)){
	    				Object result = processJexl(column, value);
	    				value = result == null ? null : result.toString();
	    			}
	    			
	    			// STRING values are bound as text. DOUBLE values are parsed with Double, and a
	    			// non-numeric string throws NumberFormatException, which aborts the whole load
	    			// before any commit; null is bound through setString as an SQL null.
	    			if(column.getTargetType().equals(DataType.STRING)){							
		    			pstmt.setString(index +1, value); 
		    			}else if(column.getTargetType().equals(DataType.DOUBLE)){
							if(value==null){
								pstmt.setString(index +1, null);
							}else{
								pstmt.setDouble(index +1, new Double(value).doubleValue()); 
							}    	 
		    			} 		    		 
	    			index++;
	    		}
	    		// MAP_ID and MAP_DATE follow the last scriptlet column. With two columns under
	    		// ONE_TO_ONE, index ends at 22, so they go to parameters 23 and 24, the last two
	    		// placeholders of prepareInsertSql.
	    		pstmt.setInt(index +1, getMapId());
	    		java.util.Date currentDate = new java.util.Date();
	    		pstmt.setDate(index +2, new java.sql.Date(currentDate.getTime()));	
	    		
	    		// Each aggregated row gets a fresh PATIENT_DIMENSION row, and its number goes to
	    		// index+3. The concept code is looked up through targetConn and goes to index+4,
	    		// matching the four extra placeholders of prepareInsertSql.
	    		if (getMapper().getProvenance().getMapType().equalsIgnoreCase(AGGREGATE)){
	    			int patientNum = insertPatientDimension("Aggregate_Map", 1, "NA", targetConn);
	    			pstmt.setInt(index +3, patientNum);	
	    			String conceptCode = getTargetConceptCd(targetDataModel.getTargetConceptPath(), targetConn);
	    			pstmt.setString(index +4, conceptCode);
	    		}
	    		
	    		pstmt.execute();
	    		pstmt.close();		    		
	    		noOfRecords++;
	    	}
    	}else if (scriptlet.getLanguage().equals(LanguageType.RX_NORM) || scriptlet.getLanguage().equals(LanguageType.RX_NORM_BULK)){
    		while(rs.next()){  	
    			
    			String expression = "";		    		
    			// In bulk mode the lookup string is each row's TVAL_CHAR. Otherwise it is the
    			// first column's expression, which is the same for every row.
    			if (scriptlet.getLanguage().equals(LanguageType.RX_NORM_BULK)){
    				expression =  rs.getString("TVAL_CHAR");	    				
    			}else{
		    		List<Column> columnList = scriptlet.getColumn();	    		
		    		// Only the first column is examined: the loop either takes its expression and
		    		// breaks, or returns.
		    		for(Iterator<Column> i = columnList.iterator() ; i.hasNext() ; ){	    	    		 
		    			Column column = i.next();
		    			if (column.getExpression() != null && !column.getExpression().equals("")){		    				
		    				expression = column.getExpression();
		    				break;
		    			}else{
		    				LOGGER.error("Expression tag missing within Column element in xml file..");
		    				// Returning 0 here skips updateLastRunDate, and populateTarget still
		    				// commits the encoding rows written above.
		    				return 0;
		    			}
		    		}
    			}	    		
	    		
	    		
	    		//Create RxClient stub	    	
	    		String rxhost = mapperProps.getProperty("RXNORM_HOST", "http://mor.nlm.nih.gov");
	    		String rxURI = rxhost + "/axis/services/RxNormDBService";            
	    		URL rxURL = new URL(rxURI);   
	    		DBManagerService rxnormService = new DBManagerServiceLocator();
	    		DBManager dbmanager = rxnormService.getRxNormDBService(rxURL);
	    		// Only the first identifier that the service returns for the string is followed.
	    		String rxcuis[] = dbmanager.findRxcuiByString(expression);
	    		String rxcui = "";
	    		if (rxcuis.length > 0){
	    			rxcui = rxcuis[0];     //Limit to 1st one
		    		//Extract TTY(Term Type) for each returned RxCUI
	    			String types[] = {"IN","PIN","DF","SCDF"};
	    			RxConceptGroup rxcuis2[] = dbmanager.getRelatedByType(rxcui, types);
	    			for (int j=0; j < rxcuis2.length; j++) {
	    				RxConcept rxcg[] = rxcuis2[j].getRxConcept();
	    				for (int i=0; i < rxcg.length; i++) {
	    					RxConcept rxConcept2 = rxcg[i]; 
	    					String rxcTty = "", rxcRxcui = "";
	    					// Left-pads with zeros to ten characters, counting the trimmed length
	    					// but appending the untrimmed value. TTY "IN" gives "00000000IN", and
	    					// RXCUI "123" gives "0000000123".
	    					for(int m=0; m < 10-rxConcept2.getTTY().trim().length(); m++){
	    						rxcTty += "0";
	    					}
	    					rxcTty += rxConcept2.getTTY();
	    					for(int n=0; n < 10-rxConcept2.getRXCUI().trim().length(); n++){
	    						rxcRxcui += "0";
	    					}
	    					rxcRxcui += rxConcept2.getRXCUI();	    					
	    					// For example "RxNorm:IN|123"; this code is both CONCEPT_CD and
	    					// C_BASECODE for the new concept.
	    					targetConceptCd = "RxNorm:" + rxConcept2.getTTY() + "|" + rxConcept2.getRXCUI();
	    					// The first letter of the concept name, upper-cased, names one level,
	    					// and the first two letters name the next; STR "abc" gives "A" and
	    					// "Ab". Both use substring, so the name needs at least two characters.
	    					String chlevel2 = rxConcept2.getSTR().substring(0,1).toUpperCase();
	    					String chlevel3 = rxConcept2.getSTR().substring(0,1).toUpperCase() + rxConcept2.getSTR().substring(1,2).toLowerCase();
	    					// Builds a five-level path. TTY "IN", STR "abc" and RXCUI "123" give
	    					// \0000RxNorm\00000000IN\000000000A\00000000Ab\0000000123\ with a
	    					// trailing backslash.
	    					String targetConceptPath = BACKSLASH + "0000RxNorm" 
		    				+ BACKSLASH + rxcTty
		    				+ BACKSLASH + "000000000" + chlevel2
		    				+ BACKSLASH + "00000000" + chlevel3
		    				+ BACKSLASH + rxcRxcui + BACKSLASH;
	    					
	    					// Keys are segment counts 1 to 5, so insertI2b2 can name each prefix
	    					// of the path by how many segments it has: "RxNorm", the term type
	    					// label, the letter, the two letters, and finally the concept name.
	    					Map<Integer,String> cNameMap = new HashMap<Integer,String>();		    					
	    					cNameMap.put(1, "RxNorm");		    					
	    					if (rxConcept2.getTTY().equalsIgnoreCase("IN")){
	    						cNameMap.put(2, "Ingredient");
	    					}else if (rxConcept2.getTTY().equalsIgnoreCase("PIN")){
	    						cNameMap.put(2, "Precise Ingredient");
	    					}else if (rxConcept2.getTTY().equalsIgnoreCase("DF")){
	    						cNameMap.put(2, "Dose Form");
	    					}else if (rxConcept2.getTTY().equalsIgnoreCase("SCDF")){
	    						cNameMap.put(2, "Clinical Drug Form");
	    					}
	    					cNameMap.put(3, chlevel2);
	    					cNameMap.put(4, chlevel3);
	    					cNameMap.put(5, rxConcept2.getSTR());
		    					    					
	    					LOGGER.debug("targetConceptPath : " + targetConceptPath);
	    					// The check runs through targetConn, so it sees concepts inserted
	    					// earlier in this same run, and a concept reached from several source
	    					// rows is created only once.
	    					if (!checkConceptPath(targetConceptPath, targetConn)){
		    					insertTargetConcept(targetConceptCd, targetConceptPath, rxConcept2.getSTR(), 
		    							encodingCdName, "RxNorm", 1, targetConn);
		    					insertI2b2(targetConceptCd, targetConceptPath, rxConcept2.getSTR(), "RxNorm", 
		    							cNameMap, targetConn2);
	    					}
	    					// Skips the insert when MAP_DATA_FACT already holds a row with this
	    					// path, code, encounter, patient, provider, modifier and start date;
	    					// running the same map again therefore adds no duplicate facts.
	    					if(!checkMapDataFact(targetConceptPath, targetConceptCd, rs.getInt(1), rs.getInt(2), 
	    							rs.getString(4), rs.getDate(5), rs.getString(6), targetConn)){
			    	   			// Binds 23 parameters. The statement from prepareInsertSql has 20
			    	   			// fixed placeholders, one per scriptlet column, and two more, so
			    	   			// the counts agree when the mapper lists exactly one column; the
			    	   			// concept name goes to that column's target at position 21.
			    	   			PreparedStatement pstmt = targetConn.prepareStatement(insertSql);		    			
					    		pstmt.setInt(1, rs.getInt(1)); //ENCOUNTER_NUM
					    		pstmt.setInt(2, rs.getInt(2)); //PATIENT_NUM
					    		pstmt.setString(3, targetConceptCd); //CONCEPT_CD
					    		pstmt.setString(4, rs.getString(4)); //PROVIDER_ID
					    		pstmt.setDate(5, rs.getDate(5)); //START_DATE
					    		pstmt.setString(6, rs.getString(6)); //MODIFIER_CD
					    		pstmt.setString(7, rs.getString(7)); //VALTYPE_CD
					    		pstmt.setString(8, rs.getString(8)); //VALUEFLAG_CD
					    		pstmt.setFloat(9, rs.getFloat(9)); //QUANTITY_NUM
					    		pstmt.setString(10, rs.getString(10)); //UNITS_CD
					    		pstmt.setDate(11, rs.getDate(11)); //END_DATE
					    		pstmt.setString(12, rs.getString(12)); //LOCATION_CD
					    		pstmt.setInt(13, rs.getInt(13)); //CONFIDENCE_NUM
					    		pstmt.setDate(14, rs.getDate(14)); //UPDATE_DATE
					    		pstmt.setDate(15, rs.getDate(15)); //DOWNLOAD_DATE
					    		pstmt.setDate(16, rs.getDate(16)); //IMPORT_DATE
					    		// The source system is fixed to "RxNorm" instead of being copied
					    		// from the source row.
					    		pstmt.setString(17, "RxNorm"); //SOURCESYSTEM_CD
					    		pstmt.setInt(18, rs.getInt(18)); //UPLOAD_ID  
					    		pstmt.setString(19, targetConceptPath); //CONCEPT_PATH 
					    		pstmt.setInt(20, rs.getInt(20)); //OBSERVATION_FACT_ID
					    		pstmt.setString(21, rxConcept2.getSTR()); //TVAL_CHAR
					    		pstmt.setInt(22, getMapId()); //MAP_ID
					    		java.util.Date currentDate = new java.util.Date();
					    		pstmt.setDate(23, new java.sql.Date(currentDate.getTime())); //MAP_DATE
					    		LOGGER.info("RXCUI = " + rxConcept2.getRXCUI() + " TTY: " + rxConcept2.getTTY() + " STR: " + rxConcept2.getSTR());
					    		pstmt.execute();
								pstmt.close();		    		
					    		noOfRecords++;
	    					}
	    				} 
	    			}	    			
	    		}
	    	}	    	
    	}
    	// LAST_RUN_DATE is updated through targetConn, so it commits or rolls back together with
    	// the facts.
    	rs.close();
    	selectStmt.close();
    	
    	//Update last_run_date in Map_Dimension
    	updateLastRunDate(targetConn);
    
    	return noOfRecords;
    }

    //Prepare sql to select columns from source table based on mapping logic(for Scriptlet only)
    private String prepareSelectSql(){
    	
    	// Builds the select text without binding it. The columns depend on the scriptlet language
    	// and the map type, and their order must match the positions that readSourceAndLoadTarget
    	// reads.
    	Scriptlet scriptlet = getMapper().getScriptlet();  	    	
    	
    	String colStr = "";
    	if (scriptlet.getLanguage().equals(LanguageType.RX_NORM) || scriptlet.getLanguage().equals(LanguageType.RX_NORM_BULK)){
    		// The 20 fact columns plus TVAL_CHAR, which the bulk branch reads by name as its
    		// lookup string.
    		colStr = "ENCOUNTER_NUM, PATIENT_NUM, CONCEPT_CD, PROVIDER_ID, START_DATE, MODIFIER_CD, VALTYPE_CD,"
        		+ "VALUEFLAG_CD, QUANTITY_NUM, UNITS_CD, END_DATE, LOCATION_CD, CONFIDENCE_NUM, UPDATE_DATE,"
        		+ "DOWNLOAD_DATE, IMPORT_DATE, SOURCESYSTEM_CD, UPLOAD_ID, CONCEPT_PATH, OBSERVATION_FACT_ID, TVAL_CHAR";
    	}else if (getMapper().getProvenance().getMapType().equalsIgnoreCase(ONE_TO_ONE) || 
    			getMapper().getProvenance().getMapType().equalsIgnoreCase(ARCHETYPE)){
    		// These 20 columns fill result positions 1 to 20, which readSourceAndLoadTarget copies
    		// one by one into the same insert positions.
    		colStr = "ENCOUNTER_NUM, PATIENT_NUM, CONCEPT_CD, PROVIDER_ID, START_DATE, MODIFIER_CD, VALTYPE_CD,"
    		+ "VALUEFLAG_CD, QUANTITY_NUM, UNITS_CD, END_DATE, LOCATION_CD, CONFIDENCE_NUM, UPDATE_DATE,"
    		+ "DOWNLOAD_DATE, IMPORT_DATE, SOURCESYSTEM_CD, UPLOAD_ID, CONCEPT_PATH, OBSERVATION_FACT_ID";
    	}else if (getMapper().getProvenance().getMapType().equalsIgnoreCase(AGGREGATE)){
    		// Aggregate selects start from the grouping column alone; under GROUP BY, each
    		// scriptlet expression must be an aggregate or the database rejects the query.
    		colStr = "CONCEPT_PATH";
    	}		 
    	
    	List<Column> columnList = scriptlet.getColumn();
    	
    	//Not needed for RX_NORM, since column details are generated dynamically, will be obtained from DB
    	//Hence column array will be empty in Mapper for RX_NORM
    	if (scriptlet.getLanguage().equals(LanguageType.SQL)){
	    	for(Iterator<Column> i = columnList.iterator() ; i.hasNext() ; ){	    	    		 
	    		Column column = i.next();
	    	    if (column.getConstant() != null){
	    	    	colStr += ", '" + column.getConstant().replace("'", "''") + "'";
	    	    }else{
	    	    	if (column.getExpression() != null){
	    	    		colStr += ", " + column.getExpression();
	    	    	}else{
	    	    		colStr += ", " + column.getSourceColumn();
	    	    	}
	    	    }	    	  
	    	}
	    }else if (scriptlet.getLanguage().equals(LanguageType.JEXL)){
	    	// Under JEXL only the raw source column is selected; its expression is applied later
	    	// in processJexl.
	    	for(Iterator<Column> i = columnList.iterator() ; i.hasNext() ; ){	    	    		 
	    		Column column = i.next();
	    	    colStr += ", " + column.getSourceColumn();	    
	    	}
	    }
    	
		InputSet inputSet = mapper.getInputSet();    	
    	List<SourceConceptSet> srcCptSetList = inputSet.getSourceConceptSet();  
    	
    	Iterator<SourceConceptSet> srcCptSetListItr = srcCptSetList.iterator();
        // The source concept sets are joined with OR, one placeholder each, and bound later by
        // bindSourceConceptSet.
        String selectSql = "SELECT " + colStr + " FROM I2B2DEMODATA.OBSERVATION_FACT WHERE ";
        boolean firstItem = true;
        while (srcCptSetListItr.hasNext()) {        
            
            SourceConceptSet conceptSet = srcCptSetListItr.next();
            if (firstItem)
            	firstItem = false;
            else
            	selectSql += " OR ";
            
            // A non-empty path wins over a code. Bulk mode matches the path as a LIKE prefix; the
            // other modes need an exact match. Sets "\A\" and code "C1" give "CONCEPT_PATH = ? OR
            // CONCEPT_CD = ?".
            if(conceptSet.getSourceConceptPath()!=null && !conceptSet.getSourceConceptPath().equals("")){
            	if (mapper.getScriptlet().getLanguage().equals(LanguageType.RX_NORM_BULK))
            		selectSql += "CONCEPT_PATH LIKE ?";
            	else
            		selectSql += "CONCEPT_PATH = ?";
            }else if (conceptSet.getSourceConceptCode()!=null && !conceptSet.getSourceConceptCode().equals("")){
            	selectSql += "CONCEPT_CD = ?";
            }
        }
        
    	// Collapses the selected rows to one row per concept path, which the aggregate insert then
    	// turns into one MAP_AGGR_FACT row each.
    	if (getMapper().getProvenance().getMapType().equalsIgnoreCase(AGGREGATE)){
    		selectSql += " GROUP BY CONCEPT_PATH ";
    	}	 
        
    	return selectSql;
    }
    
    //Bind source concept paths / codes to the select sql prepared by prepareSelectSql
    private void bindSourceConceptSet(PreparedStatement pstmt) throws SQLException{
        // Parameters are numbered in list order and the same path-before-code test is applied, so
        // each value lands on the placeholder that prepareSelectSql wrote for it; the two methods
        // must change together.
        int paramIndex = 1;
        for (SourceConceptSet conceptSet : mapper.getInputSet().getSourceConceptSet()) {
            if(conceptSet.getSourceConceptPath()!=null && !conceptSet.getSourceConceptPath().equals("")){
            	// In bulk mode the path \A\ is bound as \\A\\%, so it matches every concept path
            	// under \A\.
            	if (mapper.getScriptlet().getLanguage().equals(LanguageType.RX_NORM_BULK))
            		//backslash is LIKE's escape character in PostgreSQL: double the path's backslashes
            		pstmt.setString(paramIndex++, conceptSet.getSourceConceptPath().replace(BACKSLASH, BACKSLASH + BACKSLASH) + "%");
            	else
            		pstmt.setString(paramIndex++, conceptSet.getSourceConceptPath());
            }else if (conceptSet.getSourceConceptCode()!=null && !conceptSet.getSourceConceptCode().equals("")){
            	pstmt.setString(paramIndex++, conceptSet.getSourceConceptCode());
            }
        }
    }
    
    //Prepare sql to insert record into target observation fact table
    private String prepareInsertSql(){
    	
    	// Builds the column list and the placeholder list side by side, so their counts always
    	// agree. For ONE_TO_ONE with two scriptlet columns this gives 20 + 2 + 2 = 24
    	// placeholders.
    	String colStr="", commaStr="";
    	String targetTable = "";
    	
    	if (getMapper().getProvenance().getMapType().equalsIgnoreCase(ONE_TO_ONE) || 
    			getMapper().getProvenance().getMapType().equalsIgnoreCase(ARCHETYPE)){
    		colStr = "ENCOUNTER_NUM, PATIENT_NUM, CONCEPT_CD, PROVIDER_ID, START_DATE, MODIFIER_CD, VALTYPE_CD,"
    			+ "VALUEFLAG_CD, QUANTITY_NUM, UNITS_CD, END_DATE, LOCATION_CD, CONFIDENCE_NUM, UPDATE_DATE,"
    			+ "DOWNLOAD_DATE, IMPORT_DATE, SOURCESYSTEM_CD, UPLOAD_ID, CONCEPT_PATH, OBSERVATION_FACT_ID";
    		commaStr = "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
    	   
    	}else if (getMapper().getProvenance().getMapType().equalsIgnoreCase(AGGREGATE)){
    		colStr = "CONCEPT_PATH";
    		commaStr = "?";
    	}    	
    	
    	Scriptlet scriptlet = getMapper().getScriptlet();
    	
    	List<Column> columnList = scriptlet.getColumn();
    	// One target column per scriptlet column, in scriptlet order, matching the binding loop in
    	// readSourceAndLoadTarget.
    	for(Iterator<Column> i = columnList.iterator() ; i.hasNext() ; ){	    	    		 
    		Column column = i.next();
    	    colStr += ", " + column.getTargetColumn();    
    	    commaStr += ",?";
    	}    	
    	
    	// The order MAP_ID, MAP_DATE, PATIENT_NUM, CONCEPT_CD must match the binds at index+1 to
    	// index+4. Aggregate with two columns gives 1 + 2 + 4 = 7 placeholders.
    	if (getMapper().getProvenance().getMapType().equalsIgnoreCase(AGGREGATE)){
    		colStr += ", MAP_ID, MAP_DATE, PATIENT_NUM, CONCEPT_CD";
    		commaStr += ",?,?,?,?";
    	}else{
    		colStr += ", MAP_ID, MAP_DATE";
    		commaStr += ",?,?";
    	}
    	
    	if (getMapper().getProvenance().getMapType().equalsIgnoreCase(ONE_TO_ONE) || 
    			getMapper().getProvenance().getMapType().equalsIgnoreCase(ARCHETYPE)){
    		// ONE_TO_ONE and ARCHETYPE facts go to MAP_DATA_FACT, and AGGREGATE results to
    		// MAP_AGGR_FACT.
    		targetTable = "I2B2DEMODATA.MAP_DATA_FACT";
    	}else if (getMapper().getProvenance().getMapType().equalsIgnoreCase(AGGREGATE)){
    		targetTable = "I2B2DEMODATA.MAP_AGGR_FACT";
    	}    	
    	
    	String insertSql = "INSERT INTO " + targetTable + "(" + colStr + ") VALUES(" + commaStr + ")";
    	
    	return insertSql;  
    
    }
    
    
    //Generate next sequence for specified table and column
    private int generateNextSequence(Connection conn, String tableName, String columnName) throws SQLException{
    	// Returns MAX(column)+1. On an empty table MAX is SQL NULL, getInt reads it as 0, and the
    	// result is 1. Table and column names are joined into the SQL text, and every call shown
    	// passes constants.
    	int currentSequence = 0, nextSequence = 0;
   	    Statement stmt = null;		   		    
   	    
   	    String sql = "SELECT MAX(" + columnName + ") FROM " + tableName;
   	    // Run on the caller's connection, the query sees that connection's own uncommitted
   	    // inserts, so calls made one after another inside one transaction (as in the
   	    // MAP_SRC_CONCEPT_SET loop) return 1, 2, 3 and so on.
   	    stmt = conn.createStatement();   	    
   	    ResultSet rs = stmt.executeQuery(sql);
   	    if (rs.next()) {   		    
   		    currentSequence = rs.getInt(1);
   	    } 	    
   	    rs.close();
   	    stmt.close();
   	    nextSequence = currentSequence + 1;
   	    return nextSequence;
    }

    //Retrieve map info for given map id
    private boolean loadMapInfo(){    	
    	// Fills conceptPath and mapperXml from the MAP_DIMENSION row of mapId and returns true
    	// only when such a row exists; any error is logged and gives false.
    	Connection conn = null;    	    	
    	ResultSet rs = null;
   	    Statement stmt = null;		   		    
   		boolean result = false;
   		
   		try{  		
   	    
   			conn = getConnection("I2B2DEMODATA");   
   	    
   			// mapId is an int, so it is joined into the SQL text as digits.
   			String sql = "SELECT TARGET_CONCEPT_PATH, MAP_PATH FROM i2b2demodata.MAP_DIMENSION " +
   		    	"WHERE MAP_ID =" + getMapId();
   			stmt = conn.createStatement();   	    
   			rs = stmt.executeQuery(sql);
	   	    // Only the first matching row is read.
	   	    if (rs.next()) {
	   		    setConceptPath(rs.getString("TARGET_CONCEPT_PATH"));
	   		    setMapperXml(rs.getString("MAP_PATH"));
	   		    result = true;
	   	    }
	   	    rs.close();
	   	    stmt.close();
	   	    conn.close();
   		}catch (Exception e) {
   			LOGGER.error(e);
   		}		
   	    return result;
    }
    
    //Update last_run_date in Map_Dimension
    private void updateLastRunDate(Connection conn) throws SQLException{
    	// Stamps today's date (java.sql.Date, no time of day) on this map's MAP_DIMENSION row; an
    	// id with no row updates nothing and raises no error.
    	PreparedStatement pstmt =null;
    	String sql = "UPDATE i2b2demodata.MAP_DIMENSION SET LAST_RUN_DATE = ? WHERE MAP_ID = ?";    	
    	
    	pstmt = conn.prepareStatement(sql);
    	java.util.Date currentDate = new java.util.Date();
		java.sql.Date currentDateSql = new java.sql.Date(currentDate.getTime());
		pstmt.setDate(1, currentDateSql);
		pstmt.setInt(2, getMapId());
    	
    	pstmt.executeUpdate();
    	pstmt.close();
    
    }
    
    //Get Connection to I2b2demodata or I2b2metadata database
    private Connection getConnection(String user){
    	// Returns null after logging if the properties, the driver or the connection fail, and
    	// callers do not check for null.
    	Connection conn = null;
       
        try {	        
        
        	String dbUserProp = "", dbPwdProp = "", jdbcUrl = "";
        		
    	    // Properties are loaded once and kept in the field, so uploadFile and later calls
    	    // reuse them.
    	    if (mapperProps==null){
    	        mapperProps = new Properties();
        		try (FileInputStream in = new FileInputStream(MAPPER_PROPERTIES)) {
        			mapperProps.load(in);
        		}
        	}
    	        		
        	// "I2B2METADATA" selects the metadata keys; every other name, including
        	// "I2B2DEMODATA", selects the demodata keys.
        	if (user.equalsIgnoreCase("I2B2METADATA")){
	        	dbUserProp="I2B2METADATA_DB_USER";
	        	dbPwdProp="I2B2METADATA_DB_PASSWORD";
	        	jdbcUrl="I2B2METADATA_JDBC_URL";
        	}else{
	        	dbUserProp="I2B2DEMODATA_DB_USER";
	        	dbPwdProp="I2B2DEMODATA_DB_PASSWORD";
	        	jdbcUrl="I2B2DEMODATA_JDBC_URL";
        	}
    	    
	        // Load JDBC driver
	        Class.forName(mapperProps.getProperty(JDBC_DRIVER));
	               
	        // User username, password to connect to the database
	        conn = DriverManager.getConnection(mapperProps.getProperty(jdbcUrl), 
	        		mapperProps.getProperty(dbUserProp), mapperProps.getProperty(dbPwdProp));	        
	    } 	     catch (IOException ioe) {
		    LOGGER.error(ioe);
		}catch (ClassNotFoundException cnfe) {
		    LOGGER.error(cnfe);
		}catch (SQLException sqle) {
		    LOGGER.error(sqle);
		}         catch (Exception e) {
		    LOGGER.error(e);
		}
		
        return conn;
    }
    
    //check if concept path exists in concept_dimension
    private boolean checkConceptPath(String concptPath, Connection conn) throws SQLException{    	
    	
    	// True when at least one CONCEPT_DIMENSION row has exactly this path; the result depends
    	// on which connection is passed, because only targetConn sees this run's uncommitted
    	// concepts.
    	boolean result = false; 	 
    	String sql = "SELECT CONCEPT_CD FROM i2b2demodata.CONCEPT_DIMENSION " +
    		    "WHERE CONCEPT_PATH = ?";
   	    PreparedStatement stmt = conn.prepareStatement(sql);
   	    stmt.setString(1, concptPath);
   	    ResultSet rs = stmt.executeQuery();
   	    if (rs.next()) {   		   		    
   		    result = true;
   	    }
   	    rs.close();
   	    stmt.close();
   	    return result;
    }
    
    //check if encoding cd exists
    private boolean checkEncodingCd(String encodingCd, Connection conn) throws SQLException{    	
    	
    	// True when the encoding code already exists; readSourceAndLoadTarget calls it through
    	// sourceConn.
    	boolean result = false; 	    	
    	String sql = "SELECT ENCODING_CD FROM i2b2demodata.ENCODING_DIMENSION " +
    		    "WHERE ENCODING_CD = ?";
   	    PreparedStatement stmt = conn.prepareStatement(sql);
   	    stmt.setString(1, encodingCd);
   	    ResultSet rs = stmt.executeQuery();
   	    if (rs.next()) {   		   		    
   		    result = true;
   	    }
   	    rs.close();
   	    stmt.close();
   	    return result;
   }
   
    //update encoding cd for target concept path
    private void updateEncodingCd(Connection targetConn, String encodingCd, String conceptPath) throws SQLException{
    	PreparedStatement pstmt =null;
    	// Sets the encoding code on every CONCEPT_DIMENSION row with this path; when there is no
    	// such row the update changes nothing and raises no error.
    	String sql = "UPDATE i2b2demodata.CONCEPT_DIMENSION SET ENCODING_CD = ? WHERE CONCEPT_PATH = ?";    	
    	
    	pstmt = targetConn.prepareStatement(sql);
    	pstmt.setString(1, encodingCd);
    	pstmt.setString(2, conceptPath);
    	pstmt.executeUpdate();
    	pstmt.close();
    }
    
    //Check if encoding_project exists, if yes, return encoding_project_id
    private int checkEncodingProject(int projectId, String projectVersion, Connection conn) throws SQLException{
    	// Returns the first matching ENCODING_PROJECT_ID, or 0 when no row matches the project id
    	// and version.
    	int encodingProjectId = 0;  
    	String sql = "SELECT ENCODING_PROJECT_ID FROM i2b2demodata.ENCODING_PROJECT " +
		    "WHERE PROJECT_ID = ? AND PROJECT_VERSION = ?";	    
    	PreparedStatement stmt = conn.prepareStatement(sql);
    	stmt.setInt(1, projectId);
    	stmt.setString(2, projectVersion);
    	ResultSet rs = stmt.executeQuery();
	    if (rs.next()) {
		   encodingProjectId = rs.getInt(1);
	    }
	    rs.close();
	    stmt.close();
	    return encodingProjectId;
    }
    
    //Check if service url exists, if not exists, insert into encoding_service and return encoding_service_id
    private int insertServiceURL(TargetDataModel targetDataModel, Connection targetConn, Connection sourceConn) throws SQLException{
    	// Looks the URL up through sourceConn, and on a miss inserts a row through targetConn with
    	// the id MAX+1 and returns that id.
    	int serviceId = 0;  
    	PreparedStatement pstmt =null;
    	
    	String sql = "SELECT ENCODING_SERVICE_ID FROM i2b2demodata.ENCODING_SERVICE " +
		    "WHERE SERVICE_URL = ?";	    
    	PreparedStatement stmt = sourceConn.prepareStatement(sql);
    	stmt.setString(1, targetDataModel.getServiceUrl());
    	ResultSet rs = stmt.executeQuery();
	    if (rs.next()) {
	    	serviceId = rs.getInt(1);
	    }else{
	    	// The sequence is read through targetConn, the same connection that makes the insert.
	    	serviceId = generateNextSequence(targetConn, "I2B2DEMODATA.ENCODING_SERVICE", "ENCODING_SERVICE_ID");
	    	String insertSql = "INSERT INTO I2B2DEMODATA.ENCODING_SERVICE (ENCODING_SERVICE_ID, SERVICE_URL) VALUES (?,?)";
	    	pstmt = targetConn.prepareStatement(insertSql);
	    	pstmt.setInt(1, serviceId);
	    	pstmt.setString(2, targetDataModel.getServiceUrl());	    	    	
	    	pstmt.execute();
	        pstmt.close();
	    }
	    rs.close();
	    stmt.close();
	    return serviceId;
    }
    
    //Upload physical xml file
    private File uploadFile(String file){
    	// Keeps the text after the last separator: "/tmp/m.xml" gives "m.xml", and a name without
    	// a separator is used whole, since lastIndexOf returns -1.
    	String fileName = file.substring(file.lastIndexOf(System.getProperty(FILE_SEPARATOR)) + 1);
    	File xmlFile = new File(file);
    	File outputFile = null;
    	
    	// Returns null without copying when the path is missing, unreadable or not a regular file;
    	// main then does nothing further.
    	if(xmlFile.exists() && xmlFile.canRead() && xmlFile.isFile()){
    		try{
    			if (mapperProps==null){
    		        mapperProps = new Properties();
    	    		try (FileInputStream in = new FileInputStream(MAPPER_PROPERTIES)) {
    	    			mapperProps.load(in);
    	    		}
    	    	}
    			String uploadDir = mapperProps.getProperty("UPLOAD_DIR");
    			// The copy keeps the original file name, so an earlier upload with the same name
    			// in UPLOAD_DIR is overwritten.
    			outputFile = new File(uploadDir + System.getProperty(FILE_SEPARATOR) + fileName);    	
    			BufferedReader inputStream = null;
    			PrintWriter outputStream =null;
    			try{
    				inputStream = new BufferedReader(new FileReader(xmlFile));
    				outputStream = new PrintWriter(new FileWriter(outputFile));
    			
    				String line = "";
    				// Copies line by line with println, so the copy ends each line with the
    				// platform line separator.
    				while ((line = inputStream.readLine()) != null) {
    					outputStream.println(line);
    				}    				
    				return outputFile;
    			}catch(IOException ioe){
    				LOGGER.error("Error during file read / write : " + ioe);    			   			
    			}finally{
    				if (inputStream != null) {
    					inputStream.close();
    				}    			
    				if (outputStream != null) {
    					outputStream.close();
    				}
    			}
    		}catch(Exception e){
    			LOGGER.error("Error during file read / write : " + e);
    		}
    	}else{
    		LOGGER.error("The file specified as param does not exist / cannot be read / is not a file");
    	}
    	return outputFile;
    }
    
    //Insert record into MAP_DIMENSION and MAP_SRC_CONCEPT_SET
    private boolean insertMapDimension(Connection conn) throws SQLException, ParseException{     	
    	// Registers a file-based map: it validates the concept paths, inserts the MAP_DIMENSION
    	// row and one MAP_SRC_CONCEPT_SET row per source set, and sets mapId to the new id. A
    	// false result makes populateTarget skip the load.
    	PreparedStatement pstmt = null;  
    	
    	// The new MAP_ID is MAX+1 on the same connection that makes the inserts.
    	int mapIdSeq = generateNextSequence(conn, "I2B2DEMODATA.MAP_DIMENSION", "MAP_ID");
    	String insertSql = "insert into I2B2DEMODATA.MAP_DIMENSION (MAP_ID, MAP_NAME, MAP_PATH, IMPORT_DATE, UPLOAD_USER, LAST_RUN_DATE, MAP_TYPE_CD, AUTHOR, CREATOR, CURATOR, CONTRIBUTOR, CREATE_DATE," +
    		"ID, LICENSE, LICENSE_TYPE, IS_LICENSE_RESTRICTED, RELEASE_DATE, RELEASE_URI, RELEASE_VERSION, RESTRICTION_TYPE, RIGHTS_HOLDER, PURPOSE, ORG_NAME, ORG_TYPE, SOURCE_SOFTWARE_ENV, ETL_SCRIPT_URL, RELEASE_REPO_NAME, TARGET_CONCEPT_PATH)" +
    		" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";    	

    	Provenance provenance = mapper.getProvenance();
    	TargetDataModel targetDataModel = mapper.getTargetDataModel(); 
    	
    	// SQL and JEXL maps need a target concept path that already has a CONCEPT_DIMENSION row,
    	// because its CONCEPT_CD is stamped on every fact.
    	if (mapper.getScriptlet().getLanguage().equals(LanguageType.SQL) || mapper.getScriptlet().getLanguage().equals(LanguageType.JEXL)){
	    	if (targetDataModel.getTargetConceptPath()==null || targetDataModel.getTargetConceptPath().equals("")){
	    		LOGGER.error("Target concept path not specified. Data transform aborted.");
	    		return false;
	    	}else{
	    		//Check if concept path is already present in concept_dimension
	    		if(!checkConceptPath(targetDataModel.getTargetConceptPath(), conn)){
	    			LOGGER.error("Target concept path does not exist in the database..");
	    			return false;
	    		}
	    	}
    	}	
    	
    	pstmt = conn.prepareStatement(insertSql);
    	
    	pstmt.setInt(1, mapIdSeq); //MAP_ID
    	pstmt.setString(2, provenance.getName()); //MAP_NAME
    	pstmt.setString(3, getMapperXml()); //MAP_PATH
    	java.util.Date currentDate = new java.util.Date();    	
    	pstmt.setDate(4, new java.sql.Date(currentDate.getTime())); //IMPORT_DATE
    	pstmt.setString(5, "DEFAULT USER"); //UPLOAD_USER
    	pstmt.setDate(6, new java.sql.Date(currentDate.getTime())); //LAST_RUN_DATE
    	pstmt.setString(7, provenance.getMapType()); //MAP_TYPE_CD
    	pstmt.setString(8, provenance.getAuthor()); //AUTHOR
    	pstmt.setString(9, provenance.getCreator()); //CREATOR
    	pstmt.setString(10, provenance.getCurator()); //CURATOR
    	pstmt.setString(11, provenance.getContributor()); //CONTRIBUTOR
    	// Both dates are parsed with the MEDIUM style of the default locale; text in any other
    	// form throws ParseException out of this method, and populateTarget logs it and commits
    	// nothing.
    	pstmt.setDate(12, new java.sql.Date(DateFormat.getDateInstance(DateFormat.MEDIUM).parse(provenance.getCreateDate()).getTime())); //CREATE_DATE
    	pstmt.setString(13, provenance.getId()); //ID
    	pstmt.setString(14, provenance.getLicense()); //LICENSE
    	pstmt.setString(15, provenance.getLicenseType()); //LICENSE_TYPE
    	pstmt.setString(16, provenance.getLicenseIsRestricted()); //IS_LICENSE_RESTRICTED
    	pstmt.setDate(17, new java.sql.Date(DateFormat.getDateInstance(DateFormat.MEDIUM).parse(provenance.getReleaseDate()).getTime())); //RELEASE_DATE
    	pstmt.setString(18, provenance.getReleaseUri()); //RELEASE_URI
    	pstmt.setString(19, provenance.getReleaseVersion()); //RELEASE_VERSION
    	pstmt.setString(20, provenance.getRestrictionType()); //RESTRICTION_TYPE
    	pstmt.setString(21, provenance.getRightsHolder()); //RIGHTS_HOLDER
    	pstmt.setString(22, provenance.getPurpose()); //PURPOSE
    	pstmt.setString(23, provenance.getOrgName()); //ORG_NAME
    	pstmt.setString(24, provenance.getOrgType()); //ORG_TYPE
    	pstmt.setString(25, provenance.getSourceSoftwareEnv()); //SOURCE_SOFTWARE_ENV
    	pstmt.setString(26, provenance.getEtlScriptUrl()); //ETL_SCRIPT_URL
    	pstmt.setString(27, provenance.getReleaseRepoName()); //RELEASE_REPO_NAME
    	pstmt.setString(28, targetDataModel.getTargetConceptPath()); //TARGET_CONCEPT_PATH    	
    	pstmt.execute();
        pstmt.close();
    	
    	InputSet inputSet = mapper.getInputSet();    	
    	List<SourceConceptSet> srcCptSetList = inputSet.getSourceConceptSet();    	    	
    	
    	Iterator<SourceConceptSet> srcCptSetListItr = srcCptSetList.iterator();
    	
    	insertSql = "insert into I2B2DEMODATA.MAP_SRC_CONCEPT_SET (MAP_SRC_CONCEPT_ID, MAP_ID, SOURCE_CONCEPT_PATH, SOURCE_CONCEPT_CD)" +
    		" values (?,?,?,?)";
    	pstmt = conn.prepareStatement(insertSql);
    	while (srcCptSetListItr.hasNext()) {
    		SourceConceptSet sourceConceptSet = srcCptSetListItr.next();
    		// Only SQL, JEXL and RX_NORM source paths must already exist; RX_NORM_BULK paths are
    		// not checked and are used as LIKE prefixes in prepareSelectSql.
    		if (sourceConceptSet.getSourceConceptPath()!=null && !sourceConceptSet.getSourceConceptPath().equals("")){
    			if(mapper.getScriptlet().getLanguage().equals(LanguageType.SQL) || mapper.getScriptlet().getLanguage().equals(LanguageType.JEXL) || mapper.getScriptlet().getLanguage().equals(LanguageType.RX_NORM)){
    				//Check if concept path is already present in concept_dimension
    				if(!checkConceptPath(sourceConceptSet.getSourceConceptPath(), conn)){
    					LOGGER.error("Source concept path does not exist in the database..");
    					// The MAP_DIMENSION row and earlier MAP_SRC_CONCEPT_SET rows are already
    					// inserted but not committed; the rollback in populateTarget discards
    					// them.
    					return false;
    				}
    			}
    		}
    		// Each source set gets its own MAX+1 id; on this connection the previous insert is
    		// visible, so the ids keep rising within the loop.
    		int mapSrcCptIdSeq = generateNextSequence(conn, "I2B2DEMODATA.MAP_SRC_CONCEPT_SET", "MAP_SRC_CONCEPT_ID");
           	pstmt.setInt(1, mapSrcCptIdSeq); //MAP_SRC_CONCEPT_ID
        	pstmt.setInt(2, mapIdSeq); //MAP_ID
        	pstmt.setString(3, sourceConceptSet.getSourceConceptPath()); //SOURCE_CONCEPT_PATH
        	pstmt.setString(4, sourceConceptSet.getSourceConceptCode()); //SOURCE_CONCEPT_CD       		
        	pstmt.execute();
    	}
    	// mapId changes only after every row is inserted, so a validation failure above leaves the
    	// old value in place.
    	setMapId(mapIdSeq);
    	pstmt.close();
    	return true;
    }
    
 // Get Target concept code for specified target concept path
    private String getTargetConceptCd(String targetConceptPath, Connection conn) throws SQLException{ 
    	// Returns the CONCEPT_CD of the first row with this path, or "" when there is none.
    	String targetConceptCd = "";    
    	String sql = "SELECT CONCEPT_CD FROM I2B2DEMODATA.CONCEPT_DIMENSION " +
		    "WHERE CONCEPT_PATH = ?"; 	
    	PreparedStatement stmt = conn.prepareStatement(sql);
    	stmt.setString(1, targetConceptPath);
	    ResultSet rs = stmt.executeQuery();
	    if (rs.next()) {		    	
	      	targetConceptCd = rs.getString(1);
	    }
	    rs.close();
	    stmt.close();
	    return targetConceptCd;    
    }
    
    //Insert into encoding_project and return encoding_project_id
    private int insertEncodingProject(TargetDataModel targetDataModel, int encodingServiceId, Connection targetConn) throws SQLException{    	
    	
    	PreparedStatement pstmt = null;    	
    	// The new ENCODING_PROJECT_ID is MAX+1 and is returned so that the project link can refer
    	// to it.
    	int encodingProjectId = generateNextSequence(targetConn, "I2B2DEMODATA.ENCODING_PROJECT", "ENCODING_PROJECT_ID");
    	String insertSql = "INSERT INTO I2B2DEMODATA.ENCODING_PROJECT (ENCODING_PROJECT_ID, PROJECT_NAME, PROJECT_VERSION, PROJECT_ID, ENCODING_SERVICE_ID) VALUES (?,?,?,?,?)";
    	pstmt = targetConn.prepareStatement(insertSql);
    	pstmt.setInt(1, encodingProjectId); //ENCODING_PROJECT_ID
    	pstmt.setString(2, targetDataModel.getProjectName()); //PROJECT_NAME
    	pstmt.setString(3, targetDataModel.getProjectVersion()); //PROJECT_VERSION
    	pstmt.setInt(4, targetDataModel.getProjectId().intValue()); //PROJECT_ID
    	pstmt.setInt(5, encodingServiceId); //ENCODING_SERVICE_ID   	    	
    	
    	pstmt.execute();
        pstmt.close();	    
        return encodingProjectId;
    }
    
    //Insert into encoding_cd
    private void insertEncodingCd(TargetDataModel targetDataModel, String encodingCd, Connection targetConn) throws SQLException{    	
    	PreparedStatement pstmt = null;        	
    	
    	// The key is the name built in readSourceAndLoadTarget, and the project name, CDE id and
    	// CDE version are stored beside it.
    	String insertSql = "INSERT INTO I2B2DEMODATA.ENCODING_DIMENSION (ENCODING_CD, ENCODING_NAME, CDE_PUBLIC_ID, CDE_VERSION, CREATE_USER, CREATE_DATE) VALUES (?,?,?,?,?,?)";
    	pstmt = targetConn.prepareStatement(insertSql);
    	pstmt.setString(1, encodingCd); //ENCODING_CD
    	pstmt.setString(2, targetDataModel.getProjectName()); //ENCODING_NAME
    	pstmt.setInt(3, targetDataModel.getCdeId().intValue()); //CDE_PUBLIC_ID
    	pstmt.setString(4, targetDataModel.getCdeVersion()); //CDE_VERSION
    	pstmt.setString(5, "Mapper"); //CREATE_USER
    	java.util.Date currentDate = new java.util.Date();    
    	pstmt.setDate(6, new java.sql.Date(currentDate.getTime())); //CREATE_DATE    	    	
    	
    	pstmt.execute();
        pstmt.close();	       
    }

    //Link project version with encoding_cd in encoding_project_link
    private void insertProjectLink(int encodingProjectId, String encodingCd, Connection targetConn) throws SQLException{ 	 	
    	PreparedStatement pstmt = null;  
    	
    	// Links the project row to the encoding code; readSourceAndLoadTarget calls this only when
    	// one of the two was created in this run.
    	String insertSql = "INSERT INTO I2B2DEMODATA.ENCODING_PROJECT_LINK (ENCODING_PROJECT_ID, ENCODING_CD) VALUES (?,?)";
    	pstmt = targetConn.prepareStatement(insertSql);
    	pstmt.setInt(1, encodingProjectId); //ENCODING_PROJECT_ID
    	pstmt.setString(2, encodingCd); //ENCODING_CD   	    	
    	
    	pstmt.execute();
        pstmt.close();	
    }    
    
    //Execute Jexl for column    
    private Object processJexl(Column column, String value) throws Exception{
    	Object result;
    	// The expression is parsed on every call, once for each column of each row. The context
    	// holds a single variable, named by value() of the column's source column, and bound to
    	// the raw string.
    	Expression expr = ExpressionFactory.createExpression(column.getExpression());
        JexlContext context = JexlHelper.createContext();
        context.getVars().put(column.getSourceColumn().value(),value);       
        result = expr.evaluate(context);        
        return result;
    }
    
    //Insert into concept_dimension for specified target concept cd, path and name
    private void insertTargetConcept(String conceptCd, String conceptPath, String nameChar, String encodingCd, String sourceSystemCd, int uploadId, Connection targetConn) throws SQLException{
    	
    	PreparedStatement pstmt = null;
    	// The three date columns all receive the current date; the RxNorm branch passes source
    	// system "RxNorm" and upload id 1.
    	String insertSql = "INSERT INTO I2B2DEMODATA.CONCEPT_DIMENSION (CONCEPT_CD, CONCEPT_PATH, NAME_CHAR, UPDATE_DATE, DOWNLOAD_DATE, IMPORT_DATE,  SOURCESYSTEM_CD, UPLOAD_ID, ENCODING_CD)" +
      		" VALUES (?,?,?,?,?,?,?,?,?)";
	    pstmt = targetConn.prepareStatement(insertSql); 		
	    pstmt.setString(1, conceptCd); //CONCEPT_CD
      	pstmt.setString(2, conceptPath); //CONCEPT_PATH
      	pstmt.setString(3, nameChar); //NAME_CHAR
      	java.util.Date currentDate = new java.util.Date();
  		pstmt.setDate(4, new java.sql.Date(currentDate.getTime())); //UPDATE_DATE
  		pstmt.setDate(5, new java.sql.Date(currentDate.getTime())); //DOWNLOAD_DATE
  		pstmt.setDate(6, new java.sql.Date(currentDate.getTime())); //IMPORT_DATE
  		pstmt.setString(7, sourceSystemCd); //SOURCESYSTEM_CD
  		pstmt.setInt(8, uploadId); //UPLOAD_ID
  		pstmt.setString(9, encodingCd); //ENCODING_CD
  		pstmt.execute();
  	    pstmt.close();  	       
    }
    
    //Insert into i2b2 for specified target concept cd, path and name
    private void insertI2b2(String conceptCd, String conceptPath, String nameChar, String sourceSystemCd, Map<Integer,String> cNameMap, Connection targetConn) throws SQLException{
    	PreparedStatement pstmt = null;
    	int lastIndex = 0, level = 0;
    	String cFullName = "";
    	String insertSql = "";
    	
    	// Walks each prefix of the path, one segment longer each pass. For \A\B\ the first pass
    	// (indexOf from 1 skips the leading backslash) gives \A\ at level 0 and the second gives
    	// \A\B\ at level 1; the loop stops once the prefix is as long as the path.
    	while(cFullName.length() < conceptPath.length()){
			lastIndex = conceptPath.indexOf(BACKSLASH, lastIndex+1);
			cFullName = conceptPath.substring(0, lastIndex+1);	
			
			boolean exists = false;
			
			// Only prefixes without an I2B2 row with C_SYNONYM_CD 'N' are inserted, so shared
			// upper levels are created once and reused by later concepts.
			String selectSql = "SELECT C_FULLNAME FROM I2B2METADATA.I2B2 " +
					"WHERE C_SYNONYM_CD = 'N' AND C_FULLNAME = ?" ;    	
	    	PreparedStatement stmt = targetConn.prepareStatement(selectSql);
	    	stmt.setString(1, cFullName);
		    ResultSet rs = stmt.executeQuery();
		    if (rs.next()) {
		      	exists = true;
		    }
		    rs.close();
		    stmt.close();
		    
		    if (!exists){	    
			    // The token count is the depth of the prefix: \A\ has 1 and \A\B\ has 2. It picks
			    // the name from cNameMap.
			    StringTokenizer strTokens = new StringTokenizer(cFullName, BACKSLASH);
			    int noOfTokens = strTokens.countTokens();
			    
			    // When the root prefix is new, its TABLE_ACCESS entry is added too, named by
			    // cNameMap key 1.
			    if (level == 0){	    	
			    	insertTableAccess(cNameMap.get(noOfTokens), cFullName, cNameMap.get(noOfTokens), targetConn);
			    }
			    
				insertSql = "INSERT INTO I2B2METADATA.I2B2 (C_HLEVEL, C_FULLNAME, C_NAME, C_SYNONYM_CD, C_VISUALATTRIBUTES, C_BASECODE, C_FACTTABLECOLUMN, C_TABLENAME, C_COLUMNNAME," +
					   " C_COLUMNDATATYPE, C_OPERATOR, C_DIMCODE, C_TOOLTIP, UPDATE_DATE, DOWNLOAD_DATE, IMPORT_DATE, SOURCESYSTEM_CD, CONCEPT_PATH)" +
					   " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				pstmt = targetConn.prepareStatement(insertSql); 		
			    pstmt.setInt(1, level); //C_HLEVEL
				pstmt.setString(2, cFullName); //C_FULLNAME
		      	pstmt.setString(3, cNameMap.get(noOfTokens)); //C_NAME
		      	pstmt.setString(4, "N"); //C_SYNONYM_CD
		      	String cVisualAttributes = "";
		      	// The root gets "CA", the full concept path gets "LA", and each level between gets
		      	// "FA".
		      	if (level == 0){
		      		cVisualAttributes = "CA";
		      	}else if (cFullName.equals(conceptPath)){
		      		cVisualAttributes = "LA";
		      	}else{
		      		cVisualAttributes = "FA";
		      	}    
		      	pstmt.setString(5, cVisualAttributes); //C_VISUALATTRIBUTES
		      	// Only the full path carries the concept code as C_BASECODE and itself as
		      	// CONCEPT_PATH; the levels above get null in both.
		      	pstmt.setString(6, (cFullName.equals(conceptPath))? conceptCd : null); //C_BASECODE
		    	pstmt.setString(7, "concept_cd"); ////C_FACTTABLECOLUMN
		    	pstmt.setString(8, "concept_dimension"); ////C_TABLENAME
		    	pstmt.setString(9, "concept_path"); ////C_COLUMNNAME
		    	pstmt.setString(10, "T"); ////C_COLUMNDATATYPE
		    	pstmt.setString(11, "LIKE"); ////C_OPERATOR
		    	pstmt.setString(12, cFullName); //C_DIMCODE
		    	pstmt.setString(13, cNameMap.get(noOfTokens)); ////C_TOOLTIP
		      	java.util.Date currentDate = new java.util.Date();
		  		pstmt.setDate(14, new java.sql.Date(currentDate.getTime())); //UPDATE_DATE
		  		pstmt.setDate(15, new java.sql.Date(currentDate.getTime())); //DOWNLOAD_DATE
		  		pstmt.setDate(16, new java.sql.Date(currentDate.getTime())); //IMPORT_DATE
		  		pstmt.setString(17, sourceSystemCd); //SOURCESYSTEM_CD
		  		pstmt.setString(18, (cFullName.equals(conceptPath))? conceptPath : null); //CONCEPT_PATH
		  		pstmt.execute();
		  		pstmt.close(); 
		    }
	  		// level counts every prefix passed, including those that already existed, so C_HLEVEL
	  		// always equals depth minus one.
	  		level++;
    	}
    }
    
  //Insert into table_access for specified target concept cd, path and name
    private void insertTableAccess(String cTableCd, String cFullName, String cName, Connection targetConn) throws SQLException{
    	PreparedStatement pstmt = null;
    	
    	// Adds a TABLE_ACCESS row only when none has this C_TABLE_CD; otherwise it does nothing.
    	String sql = "SELECT C_TABLE_CD FROM I2B2METADATA.TABLE_ACCESS " +
		    "WHERE C_TABLE_CD = ?"; 	
    	PreparedStatement stmt = targetConn.prepareStatement(sql);
    	stmt.setString(1, cTableCd);
	    ResultSet rs = stmt.executeQuery();
	    if (!rs.next()) {	   		    		     
	    	
	    	String	insertSql = "INSERT INTO I2B2METADATA.TABLE_ACCESS (C_TABLE_CD, C_TABLE_NAME, C_PROTECTED_ACCESS, C_HLEVEL, C_FULLNAME, C_NAME, C_SYNONYM_CD, C_VISUALATTRIBUTES," +
				   " C_FACTTABLECOLUMN, C_DIMTABLENAME, C_COLUMNNAME, C_COLUMNDATATYPE, C_OPERATOR, C_DIMCODE, C_TOOLTIP, C_ENTRY_DATE)" +
				   " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = targetConn.prepareStatement(insertSql); 		
	    	pstmt.setString(1, cTableCd); //C_TABLE_CD
	    	// Every row made here points at the "i2b2" table, with hierarchy level 0 and "CA"
	    	// attributes.
	    	pstmt.setString(2, "i2b2"); //C_TABLE_NAME
			pstmt.setString(3, "N"); //C_PROTECTED_ACCESS
			pstmt.setInt(4, 0); //C_HLEVEL
			pstmt.setString(5, cFullName); //C_FULLNAME
	      	pstmt.setString(6, cName); //C_NAME
	      	pstmt.setString(7, "N"); //C_SYNONYM_CD	      	
	      
	      	pstmt.setString(8, "CA"); //C_VISUALATTRIBUTES	      
	      	pstmt.setString(9, "concept_cd"); ////C_FACTTABLECOLUMN
	    	pstmt.setString(10, "concept_dimension"); //C_DIMTABLENAME
	    	pstmt.setString(11, "concept_path"); ////C_COLUMNNAME
	    	pstmt.setString(12, "T"); ////C_COLUMNDATATYPE
	    	pstmt.setString(13, "LIKE"); ////C_OPERATOR
	    	pstmt.setString(14, cFullName); //C_DIMCODE
	    	pstmt.setString(15, cName); ////C_TOOLTIP
	      	java.util.Date currentDate = new java.util.Date();
	  		pstmt.setDate(16, new java.sql.Date(currentDate.getTime())); //C_ENTRY_DATE
	  		
	  		pstmt.execute();
	  		pstmt.close();	  		
	    }	    
	    rs.close();
	    stmt.close();	    
    }
    
    //Insert record into patient_dimension and return new patient_num
    private int insertPatientDimension(String sourceSystemCd, int uploadId, String stateCityZipPath, Connection targetConn) throws SQLException{ 	    	    
    	// Creates a placeholder patient with the number MAX+1 and returns it; the aggregate branch
    	// calls it once per aggregated row.
    	String insertSql = "INSERT INTO I2B2DEMODATA.PATIENT_DIMENSION (PATIENT_NUM, VITAL_STATUS_CD, BIRTH_DATE, DEATH_DATE, SEX_CD, AGE_IN_YEARS_NUM, LANGUAGE_CD, RACE_CD," +
    		" MARITAL_STATUS_CD, RELIGION_CD, ZIP_CD, UPDATE_DATE, DOWNLOAD_DATE, IMPORT_DATE,  SOURCESYSTEM_CD, UPLOAD_ID, STATECITYZIP_PATH)" +
    		" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    	PreparedStatement pstmt = targetConn.prepareStatement(insertSql); 		
    	// The number is taken on targetConn, so it sees patients that this run inserted earlier
    	// but has not yet committed.
    	int patientNum = generateNextSequence(targetConn, "I2B2DEMODATA.PATIENT_DIMENSION", "PATIENT_NUM");
    	pstmt.setInt(1, patientNum); //PATIENT_NUM
    	pstmt.setString(2, null); //VITAL_STATUS_CD
    	pstmt.setDate(3, null); //BIRTH_DATE    	
    	pstmt.setDate(4, null); //DEATH_DATE
    	pstmt.setString(5, null); //SEX_CD
    	pstmt.setInt(6, 0); //AGE_IN_YEARS_NUM
    	pstmt.setString(7, null); //LANGUAGE_CD
    	pstmt.setString(8, null); //RACE_CD    	
    	pstmt.setString(9, null); //MARITAL_STATUS_CD
    	pstmt.setString(10, null); //RELIGION_CD
    	pstmt.setString(11, null); //ZIP_CD
      	java.util.Date currentDate = new java.util.Date();
  		pstmt.setDate(12, new java.sql.Date(currentDate.getTime())); //UPDATE_DATE
  		pstmt.setDate(13, new java.sql.Date(currentDate.getTime())); //DOWNLOAD_DATE
  		pstmt.setDate(14, new java.sql.Date(currentDate.getTime())); //IMPORT_DATE
  		pstmt.setString(15, sourceSystemCd); //SOURCESYSTEM_CD
  		pstmt.setInt(16, uploadId); //UPLOAD_ID
  		pstmt.setString(17, stateCityZipPath); //STATECITYZIP_PATH
  		
  		pstmt.execute();
  	    pstmt.close();  	
  	    
  	    return patientNum;
    }
    
    //Insert record into visit_dimension and return new encounter_num
    private int insertVisitDimension(int patientNum, String sourceSystemCd, int uploadId, String stateCityZipPath, Connection targetConn) throws SQLException{ 	    	    
    	// Creates a visit for the given patient with the encounter number MAX+1, leaving dates and
    	// codes null, and returns the number.
    	String insertSql = "INSERT INTO I2B2DEMODATA.VISIT_DIMENSION (ENCOUNTER_NUM, PATIENT_NUM, ACTIVE_STATUS_CD, START_DATE, END_DATE, INOUT_CD, LOCATION_CD," +
    		" UPDATE_DATE, DOWNLOAD_DATE, IMPORT_DATE,  SOURCESYSTEM_CD, UPLOAD_ID, LOCATION_PATH)" +
    		" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    	PreparedStatement pstmt = targetConn.prepareStatement(insertSql); 		
    	
    	int encounterNum = generateNextSequence(targetConn, "I2B2DEMODATA.VISIT_DIMENSION", "ENCOUNTER_NUM");
    	pstmt.setInt(1, encounterNum); //ENCOUNTER_NUM
    	pstmt.setInt(2, patientNum); //PATIENT_NUM
    	pstmt.setString(3, null); //ACTIVE_STATUS_CD
    	pstmt.setDate(4, null); //START_DATE    	
    	pstmt.setDate(5, null); //END_DATE
    	pstmt.setString(6, null); //INOUT_CD
    	pstmt.setString(7, null); //LOCATION_CD
      	java.util.Date currentDate = new java.util.Date();
  		pstmt.setDate(8, new java.sql.Date(currentDate.getTime())); //UPDATE_DATE
  		pstmt.setDate(9, new java.sql.Date(currentDate.getTime())); //DOWNLOAD_DATE
  		pstmt.setDate(10, new java.sql.Date(currentDate.getTime())); //IMPORT_DATE
  		pstmt.setString(11, sourceSystemCd); //SOURCESYSTEM_CD
  		pstmt.setInt(12, uploadId); //UPLOAD_ID
  		pstmt.setString(13, stateCityZipPath); //LOCATION_PATH  		
  		
  		pstmt.execute();
  	    pstmt.close();  	
  	    
  	    return encounterNum;
    }
    
  //check if a map_data_fact record with the same start date already exists
    private boolean checkMapDataFact(String concptPath, String conceptCd, int encounterNum, int patientNum, String providerId, java.sql.Date startDate, String modifierCd, Connection conn) throws SQLException{    	
    	
    	// Filters on six columns in SQL and compares START_DATE in Java, returning true at the
    	// first row whose date equals startDate.
    	boolean result = false; 	 
    	String sql = "SELECT START_DATE FROM i2b2demodata.MAP_DATA_FACT WHERE CONCEPT_PATH = ? AND CONCEPT_CD = ?" +
    		    " AND ENCOUNTER_NUM = ? AND PATIENT_NUM = ? AND " +
    		    "PROVIDER_ID = ? AND MODIFIER_CD = ?";
   	    PreparedStatement stmt = conn.prepareStatement(sql);
   	    stmt.setString(1, concptPath);
   	    stmt.setString(2, conceptCd);
   	    stmt.setInt(3, encounterNum);
   	    stmt.setInt(4, patientNum);
   	    stmt.setString(5, providerId);
   	    stmt.setString(6, modifierCd);
   	    ResultSet rs = stmt.executeQuery();
   	    while (rs.next()) {
   	    	// java.sql.Date.compareTo compares millisecond values, so the stored date must carry
   	    	// the same time part as the source date to count as a match.
   	    	int result1 = rs.getDate(1).compareTo(startDate);
   	    	if (result1 == 0){
   	    		result = true;
   	    		break;
   	    	}
   	    }
   	    rs.close();
   	    stmt.close();
   	    return result;
   }

	
}
