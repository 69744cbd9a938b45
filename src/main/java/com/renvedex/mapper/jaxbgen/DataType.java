/*
 * JAXB binding of the schema enumeration dataType, with each constant's name as its XML value.
 */
package com.renvedex.mapper.jaxbgen;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataType.
 * 
 */
@XmlType(name = "dataType")
@XmlEnum
public enum DataType {

    STRING,
    DOUBLE;

}
