/*
 * JAXB binding of the schema enumeration languageType. With no @XmlEnumValue, each constant's name
 * is its XML value.
 */
package com.renvedex.mapper.jaxbgen;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for languageType.
 * 
 */
@XmlType(name = "languageType")
@XmlEnum
public enum LanguageType {

    SQL,
    JEXL,
    RX_NORM,
    RX_NORM_BULK;

}
