package com.renvedex.mapper.jaxbgen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "expression",
    "constant"
})
@XmlRootElement(name = "column")
public class Column {

    // With field access and no annotation, expression and constant are written as child elements
    // in propOrder order, expression first. Neither is marked required, so either may be absent
    // from the XML and then reads back as null.
    protected String expression;
    protected String constant;
    // The four attributes are marked required for the schema mapping only. Unmarshalling without a
    // schema set does not check them, so these getters can still return null.
    @XmlAttribute(required = true)
    protected ColumnType sourceColumn;
    @XmlAttribute(required = true)
    protected DataType sourceType;
    @XmlAttribute(required = true)
    protected ColumnType targetColumn;
    @XmlAttribute(required = true)
    protected DataType targetType;

    /**
     * Gets the value of the expression property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExpression(String value) {
        // The value is stored as given. A null value leaves the expression element out when the
        // object is marshalled.
        this.expression = value;
    }

    /**
     * Gets the value of the constant property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConstant() {
        return constant;
    }

    /**
     * Sets the value of the constant property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConstant(String value) {
        // The value is stored as given. A null value leaves the constant element out when
        // marshalled.
        this.constant = value;
    }

    /**
     * Gets the value of the sourceColumn property.
     * 
     * @return
     *     possible object is
     *     {@link ColumnType }
     *     
     */
    public ColumnType getSourceColumn() {
        return sourceColumn;
    }

    /**
     * Sets the value of the sourceColumn property.
     * 
     * @param value
     *     allowed object is
     *     {@link ColumnType }
     *     
     */
    public void setSourceColumn(ColumnType value) {
        // The reference is kept, not copied, so later changes to the passed object show up here.
        this.sourceColumn = value;
    }

    /**
     * Gets the value of the sourceType property.
     * 
     * @return
     *     possible object is
     *     {@link DataType }
     *     
     */
    public DataType getSourceType() {
        return sourceType;
    }

    /**
     * Sets the value of the sourceType property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataType }
     *     
     */
    public void setSourceType(DataType value) {
        this.sourceType = value;
    }

    /**
     * Gets the value of the targetColumn property.
     * 
     * @return
     *     possible object is
     *     {@link ColumnType }
     *     
     */
    public ColumnType getTargetColumn() {
        return targetColumn;
    }

    /**
     * Sets the value of the targetColumn property.
     * 
     * @param value
     *     allowed object is
     *     {@link ColumnType }
     *     
     */
    public void setTargetColumn(ColumnType value) {
        this.targetColumn = value;
    }

    /**
     * Gets the value of the targetType property.
     * 
     * @return
     *     possible object is
     *     {@link DataType }
     *     
     */
    public DataType getTargetType() {
        return targetType;
    }

    /**
     * Sets the value of the targetType property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataType }
     *     
     */
    public void setTargetType(DataType value) {
        this.targetType = value;
    }

}
