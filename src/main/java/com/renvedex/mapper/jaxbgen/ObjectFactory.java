package com.renvedex.mapper.jaxbgen;

import java.math.BigInteger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the com.renvedex.mapper.jaxbgen package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Every element name here sits in the empty namespace, matching namespace = "" on each
     * XmlElementDecl below. A QName's local part must stay equal to the name in its matching
     * annotation, or the wrapper carries an element name other than the declared one. These
     * constants are static and immutable, so all factory calls share them.
     */
    private final static QName _OrgType_QNAME = new QName("", "orgType");
    private final static QName _Expression_QNAME = new QName("", "expression");
    private final static QName _SourceSoftwareEnv_QNAME = new QName("", "sourceSoftwareEnv");
    private final static QName _CdeVersion_QNAME = new QName("", "cdeVersion");
    private final static QName _RightsHolder_QNAME = new QName("", "rightsHolder");
    private final static QName _Purpose_QNAME = new QName("", "purpose");
    private final static QName _ProjectId_QNAME = new QName("", "projectId");
    private final static QName _Creator_QNAME = new QName("", "creator");
    private final static QName _Id_QNAME = new QName("", "id");
    private final static QName _ReleaseUri_QNAME = new QName("", "releaseUri");
    private final static QName _Author_QNAME = new QName("", "author");
    private final static QName _CdeId_QNAME = new QName("", "cdeId");
    private final static QName _ReleaseDate_QNAME = new QName("", "releaseDate");
    private final static QName _Contributor_QNAME = new QName("", "contributor");
    private final static QName _Name_QNAME = new QName("", "name");
    private final static QName _EtlScriptUrl_QNAME = new QName("", "etlScriptUrl");
    private final static QName _ReleaseVersion_QNAME = new QName("", "releaseVersion");
    private final static QName _SourceConceptCode_QNAME = new QName("", "sourceConceptCode");
    private final static QName _CreateDate_QNAME = new QName("", "createDate");
    private final static QName _LicenseIsRestricted_QNAME = new QName("", "licenseIsRestricted");
    private final static QName _License_QNAME = new QName("", "license");
    private final static QName _LicenseType_QNAME = new QName("", "licenseType");
    private final static QName _MapType_QNAME = new QName("", "mapType");
    private final static QName _Curator_QNAME = new QName("", "curator");
    private final static QName _Constant_QNAME = new QName("", "constant");
    private final static QName _TargetConceptPath_QNAME = new QName("", "targetConceptPath");
    private final static QName _ReleaseRepoName_QNAME = new QName("", "releaseRepoName");
    private final static QName _OrgName_QNAME = new QName("", "orgName");
    private final static QName _ServiceUrl_QNAME = new QName("", "serviceUrl");
    private final static QName _RestrictionType_QNAME = new QName("", "restrictionType");
    private final static QName _ProjectVersion_QNAME = new QName("", "projectVersion");
    private final static QName _SourceConceptPath_QNAME = new QName("", "sourceConceptPath");
    private final static QName _ProjectName_QNAME = new QName("", "projectName");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.renvedex.mapper.jaxbgen
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Provenance }
     * 
     */
    public Provenance createProvenance() {
        // Each no-arg factory only calls the public constructor. JAXB reads this XmlRegistry class
        // to find the package's bound types, so a new root class needs its own create method here
        // to be known to a package-based context.
        return new Provenance();
    }

    /**
     * Create an instance of {@link SourceConceptSet }
     * 
     */
    public SourceConceptSet createSourceConceptSet() {
        return new SourceConceptSet();
    }

    /**
     * Create an instance of {@link Mapper }
     * 
     */
    public Mapper createMapper() {
        return new Mapper();
    }

    /**
     * Create an instance of {@link TargetDataModel }
     * 
     */
    public TargetDataModel createTargetDataModel() {
        return new TargetDataModel();
    }

    /**
     * Create an instance of {@link InputSet }
     * 
     */
    public InputSet createInputSet() {
        return new InputSet();
    }

    /**
     * Create an instance of {@link Scriptlet }
     * 
     */
    public Scriptlet createScriptlet() {
        return new Scriptlet();
    }

    /**
     * Create an instance of {@link Column }
     * 
     */
    public Column createColumn() {
        return new Column();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "orgType")
    public JAXBElement<String> createOrgType(String value) {
        // The JAXBElement wrapper lets a bare String be marshalled as a top-level orgType element.
        // The null third argument is the scope, marking a global declaration rather than one tied
        // to a containing class. The value is stored as passed, null included.
        return new JAXBElement<String>(_OrgType_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "expression")
    public JAXBElement<String> createExpression(String value) {
        // The name matches the child element held by Column's expression field, but this
        // declaration is a separate global element for use on its own.
        return new JAXBElement<String>(_Expression_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "sourceSoftwareEnv")
    public JAXBElement<String> createSourceSoftwareEnv(String value) {
        return new JAXBElement<String>(_SourceSoftwareEnv_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "cdeVersion")
    public JAXBElement<String> createCdeVersion(String value) {
        return new JAXBElement<String>(_CdeVersion_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "rightsHolder")
    public JAXBElement<String> createRightsHolder(String value) {
        return new JAXBElement<String>(_RightsHolder_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "purpose")
    public JAXBElement<String> createPurpose(String value) {
        return new JAXBElement<String>(_Purpose_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "projectId")
    public JAXBElement<BigInteger> createProjectId(BigInteger value) {
        // projectId uses BigInteger to match TargetDataModel.projectId. It has no fixed size, so
        // 9223372036854775808, one past Long.MAX_VALUE, still converts and round-trips without
        // overflow.
        return new JAXBElement<BigInteger>(_ProjectId_QNAME, BigInteger.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "creator")
    public JAXBElement<String> createCreator(String value) {
        return new JAXBElement<String>(_Creator_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "id")
    public JAXBElement<String> createId(String value) {
        // The local name is simply "id", so it is distinguished from other elements only by that
        // name in the empty namespace.
        return new JAXBElement<String>(_Id_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "releaseUri")
    public JAXBElement<String> createReleaseUri(String value) {
        return new JAXBElement<String>(_ReleaseUri_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "author")
    public JAXBElement<String> createAuthor(String value) {
        return new JAXBElement<String>(_Author_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "cdeId")
    public JAXBElement<BigInteger> createCdeId(BigInteger value) {
        // cdeId is a BigInteger for the same reason as projectId. Values larger than long are kept
        // exactly rather than wrapping or failing.
        return new JAXBElement<BigInteger>(_CdeId_QNAME, BigInteger.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "releaseDate")
    public JAXBElement<String> createReleaseDate(String value) {
        // releaseDate is typed String, so no date parsing or format check happens at this layer.
        // "2020-01-01" and any other text are stored unchanged.
        return new JAXBElement<String>(_ReleaseDate_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "contributor")
    public JAXBElement<String> createContributor(String value) {
        return new JAXBElement<String>(_Contributor_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "name")
    public JAXBElement<String> createName(String value) {
        return new JAXBElement<String>(_Name_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "etlScriptUrl")
    public JAXBElement<String> createEtlScriptUrl(String value) {
        return new JAXBElement<String>(_EtlScriptUrl_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "releaseVersion")
    public JAXBElement<String> createReleaseVersion(String value) {
        return new JAXBElement<String>(_ReleaseVersion_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "sourceConceptCode")
    public JAXBElement<String> createSourceConceptCode(String value) {
        // This matches the sourceConceptCode field of SourceConceptSet. It is a String, so codes
        // with leading zeros keep them.
        return new JAXBElement<String>(_SourceConceptCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "createDate")
    public JAXBElement<String> createCreateDate(String value) {
        // createDate is a plain String like releaseDate, so ordering or comparing dates needs
        // parsing elsewhere.
        return new JAXBElement<String>(_CreateDate_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "licenseIsRestricted")
    public JAXBElement<String> createLicenseIsRestricted(String value) {
        // licenseIsRestricted is a String, not a Boolean. "true", "1" and "yes" all arrive as
        // distinct strings, and none is converted.
        return new JAXBElement<String>(_LicenseIsRestricted_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "license")
    public JAXBElement<String> createLicense(String value) {
        return new JAXBElement<String>(_License_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "licenseType")
    public JAXBElement<String> createLicenseType(String value) {
        return new JAXBElement<String>(_LicenseType_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "mapType")
    public JAXBElement<String> createMapType(String value) {
        // mapType is free text here. Any string is accepted, with no fixed set of values enforced
        // by this method.
        return new JAXBElement<String>(_MapType_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "curator")
    public JAXBElement<String> createCurator(String value) {
        return new JAXBElement<String>(_Curator_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "constant")
    public JAXBElement<String> createConstant(String value) {
        // The name matches Column's constant field. As a global element it can also be marshalled
        // without a Column around it.
        return new JAXBElement<String>(_Constant_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "targetConceptPath")
    public JAXBElement<String> createTargetConceptPath(String value) {
        // This matches TargetDataModel.targetConceptPath, the one optional element in that type.
        return new JAXBElement<String>(_TargetConceptPath_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "releaseRepoName")
    public JAXBElement<String> createReleaseRepoName(String value) {
        return new JAXBElement<String>(_ReleaseRepoName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "orgName")
    public JAXBElement<String> createOrgName(String value) {
        return new JAXBElement<String>(_OrgName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "serviceUrl")
    public JAXBElement<String> createServiceUrl(String value) {
        // serviceUrl is a String, not a URI, so malformed addresses pass through without any
        // check.
        return new JAXBElement<String>(_ServiceUrl_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "restrictionType")
    public JAXBElement<String> createRestrictionType(String value) {
        return new JAXBElement<String>(_RestrictionType_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "projectVersion")
    public JAXBElement<String> createProjectVersion(String value) {
        return new JAXBElement<String>(_ProjectVersion_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "sourceConceptPath")
    public JAXBElement<String> createSourceConceptPath(String value) {
        // This matches the sourceConceptPath field of SourceConceptSet and takes text unchanged.
        return new JAXBElement<String>(_SourceConceptPath_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "projectName")
    public JAXBElement<String> createProjectName(String value) {
        return new JAXBElement<String>(_ProjectName_QNAME, String.class, null, value);
    }

}
