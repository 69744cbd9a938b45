package com.renvedex.mapper.jaxbgen;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "serviceUrl",
    "projectId",
    "projectName",
    "projectVersion",
    "cdeId",
    "cdeVersion",
    "targetConceptPath"
})
@XmlRootElement(name = "targetDataModel")
public class TargetDataModel {

    // Output order follows propOrder: serviceUrl, projectId, projectName, projectVersion, cdeId,
    // cdeVersion, targetConceptPath. The first six are marked required, but nothing here checks
    // them, so each can still be null.
    @XmlElement(required = true)
    protected String serviceUrl;
    // BigInteger has no upper bound. An id such as 9223372036854775808, one past Long.MAX_VALUE,
    // is held exactly.
    @XmlElement(required = true)
    protected BigInteger projectId;
    @XmlElement(required = true)
    protected String projectName;
    // Versions are kept as strings, so "1.0" and "1.00" are different values and are never
    // compared numerically.
    @XmlElement(required = true)
    protected String projectVersion;
    @XmlElement(required = true)
    protected BigInteger cdeId;
    @XmlElement(required = true)
    protected String cdeVersion;
    // targetConceptPath is the only optional element here. A null value omits it from output.
    protected String targetConceptPath;

    /**
     * Gets the value of the serviceUrl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Sets the value of the serviceUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServiceUrl(String value) {
        this.serviceUrl = value;
    }

    /**
     * Gets the value of the projectId property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getProjectId() {
        return projectId;
    }

    /**
     * Sets the value of the projectId property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setProjectId(BigInteger value) {
        // The reference is stored directly. BigInteger is immutable, so sharing it with the caller
        // cannot change this value later.
        this.projectId = value;
    }

    /**
     * Gets the value of the projectName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * Sets the value of the projectName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProjectName(String value) {
        this.projectName = value;
    }

    /**
     * Gets the value of the projectVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProjectVersion() {
        return projectVersion;
    }

    /**
     * Sets the value of the projectVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProjectVersion(String value) {
        this.projectVersion = value;
    }

    /**
     * Gets the value of the cdeId property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCdeId() {
        return cdeId;
    }

    /**
     * Sets the value of the cdeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCdeId(BigInteger value) {
        // Like projectId, any size is accepted, and a null value leaves the required cdeId element
        // unwritten.
        this.cdeId = value;
    }

    /**
     * Gets the value of the cdeVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCdeVersion() {
        return cdeVersion;
    }

    /**
     * Sets the value of the cdeVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCdeVersion(String value) {
        this.cdeVersion = value;
    }

    /**
     * Gets the value of the targetConceptPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetConceptPath() {
        return targetConceptPath;
    }

    /**
     * Sets the value of the targetConceptPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetConceptPath(String value) {
        this.targetConceptPath = value;
    }

}
