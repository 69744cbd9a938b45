package com.renvedex.mapper.jaxbgen;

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
    "inputSet",
    "targetDataModel",
    "provenance",
    "scriptlet"
})
@XmlRootElement(name = "mapper")
public class Mapper {

    // propOrder fixes the output order as inputSet, targetDataModel, provenance, scriptlet, and
    // reordering it changes the XML written. All four are required in the schema, yet nothing here
    // checks them. Each getter returns null until it is set, or when the element was missing from
    // unvalidated input.
    @XmlElement(required = true)
    protected InputSet inputSet;
    @XmlElement(required = true)
    protected TargetDataModel targetDataModel;
    @XmlElement(required = true)
    protected Provenance provenance;
    @XmlElement(required = true)
    protected Scriptlet scriptlet;

    /**
     * Gets the value of the inputSet property.
     * 
     * @return
     *     possible object is
     *     {@link InputSet }
     *     
     */
    public InputSet getInputSet() {
        return inputSet;
    }

    /**
     * Sets the value of the inputSet property.
     * 
     * @param value
     *     allowed object is
     *     {@link InputSet }
     *     
     */
    public void setInputSet(InputSet value) {
        // The caller's object becomes this subtree itself, since it is assigned, not copied.
        // Changes the caller makes afterwards are visible through getInputSet().
        this.inputSet = value;
    }

    /**
     * Gets the value of the targetDataModel property.
     * 
     * @return
     *     possible object is
     *     {@link TargetDataModel }
     *     
     */
    public TargetDataModel getTargetDataModel() {
        return targetDataModel;
    }

    /**
     * Sets the value of the targetDataModel property.
     * 
     * @param value
     *     allowed object is
     *     {@link TargetDataModel }
     *     
     */
    public void setTargetDataModel(TargetDataModel value) {
        this.targetDataModel = value;
    }

    /**
     * Gets the value of the provenance property.
     * 
     * @return
     *     possible object is
     *     {@link Provenance }
     *     
     */
    public Provenance getProvenance() {
        return provenance;
    }

    /**
     * Sets the value of the provenance property.
     * 
     * @param value
     *     allowed object is
     *     {@link Provenance }
     *     
     */
    public void setProvenance(Provenance value) {
        this.provenance = value;
    }

    /**
     * Gets the value of the scriptlet property.
     * 
     * @return
     *     possible object is
     *     {@link Scriptlet }
     *     
     */
    public Scriptlet getScriptlet() {
        return scriptlet;
    }

    /**
     * Sets the value of the scriptlet property.
     * 
     * @param value
     *     allowed object is
     *     {@link Scriptlet }
     *     
     */
    public void setScriptlet(Scriptlet value) {
        this.scriptlet = value;
    }

}
