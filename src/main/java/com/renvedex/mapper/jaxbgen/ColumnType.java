package com.renvedex.mapper.jaxbgen;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for columnType: the observation value columns a mapping reads and writes.
 * toString() gives the column name used in SQL, value() the JEXL variable name; both are the
 * constant's name.
 * 
 */
@XmlType(name = "columnType")
@XmlEnum
public enum ColumnType {

    TVAL_CHAR,
    NVAL_NUM;

    public String value() {
        return name();
    }

}
