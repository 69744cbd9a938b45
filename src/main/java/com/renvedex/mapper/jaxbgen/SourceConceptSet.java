package com.renvedex.mapper.jaxbgen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sourceConceptPath",
    "sourceConceptCode"
})
@XmlRootElement(name = "sourceConceptSet")
public class SourceConceptSet {

    // Neither element is required, so either may be null after unmarshalling. When both are
    // present they are written path first, then code, following propOrder.
    protected String sourceConceptPath;
    protected String sourceConceptCode;

    /**
     * Gets the value of the sourceConceptPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSourceConceptPath() {
        return sourceConceptPath;
    }

    /**
     * Sets the value of the sourceConceptPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSourceConceptPath(String value) {
        // A null value leaves the sourceConceptPath element out of marshalled output.
        this.sourceConceptPath = value;
    }

    /**
     * Gets the value of the sourceConceptCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSourceConceptCode() {
        return sourceConceptCode;
    }

    /**
     * Sets the value of the sourceConceptCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSourceConceptCode(String value) {
        // A null value leaves the sourceConceptCode element out of marshalled output.
        this.sourceConceptCode = value;
    }

}
