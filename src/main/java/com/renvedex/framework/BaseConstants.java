/*
 * Shared string constants: the restriction codes that BaseDAO.findByCriteria matches against each
 * CriteriaInstance, service names such as the one LazyTreeNode passes to ServiceLocator, and
 * assorted keys, file names and separators.
 */
package com.renvedex.framework;

public interface BaseConstants {
    /**
     * BaseDAO.findByCriteria compares this code with equals to add an equality restriction; a
     * CriteriaInstance whose restriction string is neither this nor LIKE_RESTRICTION is silently
     * skipped.
     */
    public static final String EQUAL_RESRICTION = "EQ";
    /**
     * Selects Restrictions.like with the property value passed unchanged, so any wildcard
     * characters must already be in that value.
     */
    public static final String LIKE_RESTRICTION = "LIKE";
    public static final String SELECTED_INDEX = "SELECTED_INDEX";
    public static final String PREVIOUS_INDEX = "PREVIOUS_INDEX";
    public static final String QUERY_ID = "QUERY_ID";
    public static final String SERVICE = "service";
    public static final String DASHBOARD_SERVICE = "dashBoardService";
    public static final String DATA_REQUEST_SERVICE = "dataRequestService";
    /**
     * The key LazyTreeNode hands to ServiceLocator to get the DataDiscoveryService that loads
     * child nodes.
     */
    public static final String DATA_DISCOVERY_SERVICE = "dataDiscoveryService";
    public static final String MAPPING_SERVICE = "mappingService";
    public static final String LOGIN_SERVICE = "loginService";
    public static final String CONCEPT_LIST = "CONCEPT_LIST";
    public static final String CRITERIA_SET = "CRITERIA_SET";
    public static final String HOME = "home";
    public static final String MESSAGE = "Message";
    public static final String DATA_REQUEST_ID = "DATA_REQUEST_ID";
    public static final String COLON = ":";
    public static final String SELECTED_CONCEPT = "SELECTED_CONCEPT";
    public static final String DATA_REQUEST = "DATA_REQUEST";
    public static final String SUCCESS = "success";
    /**
     * A single backslash character; the Java literal needs the escape.
     */
    public static final String BACKSLASH = "\\";
    public static final String BAR_FOLDER = "bar-folder";
    public static final String DOCUMENT = "document";
    public static final String IRB_APPROVAL_FILE = "IRBApprovalFile";
    public static final String IACUC_APPROVAL_FILE = "IACUCApprovalFile";
    public static final String UPLOAD_PROPERTIES_FILE = "upload.properties";
    public static final String UPLOAD_DIR = "UPLOAD_DIR";
    public static final String FORWARD_SLASH = "/";
    public static final String EMPTY_STRING = "";
    public static final String FAILURE = "failure";
    public static final String USER_ID = "USER_ID";
    public static final String DATASOURCE = "dataSource";
    public static final String I2B2METADATA_DATASOURCE = "i2b2MetadataDataSource";
    public static final String IS_USER_AUTHENTICATED = "IS_USER_AUTHENTICATED";

}
