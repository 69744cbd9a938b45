/*
 * Bean that Hibernate maps to the ontology table. fullName is the key for findById and the text
 * matched by findChildren's LIKE, while synonymCd and visualAttributes filter and classify rows
 * there.
 */
package com.renvedex.service;

import java.math.BigDecimal;

/**
 * A row of the ontology table I2B2METADATA.I2B2 (mapped in I2b2.hbm.xml), keyed by its full path.
 */
public class I2b2 {

    private String fullName;
    private String name;
    /**
     * Depth of the concept, the backslashes in fullName minus two; for example \a\b\ is 1.
     */
    private BigDecimal hlevel;
    private String synonymCd;
    /**
     * A value starting with L makes findChildren treat the row as a leaf, and null counts as a
     * folder.
     */
    private String visualAttributes;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getHlevel() {
        return hlevel;
    }

    public void setHlevel(BigDecimal hlevel) {
        this.hlevel = hlevel;
    }

    public String getSynonymCd() {
        return synonymCd;
    }

    public void setSynonymCd(String synonymCd) {
        this.synonymCd = synonymCd;
    }

    public String getVisualAttributes() {
        return visualAttributes;
    }

    public void setVisualAttributes(String visualAttributes) {
        this.visualAttributes = visualAttributes;
    }
}
