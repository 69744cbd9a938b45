package com.renvedex.mapper.jaxbgen;

import java.util.ArrayList;
import java.util.List;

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
    "sourceConceptSet"
})
@XmlRootElement(name = "inputSet")
public class InputSet {

    // Each list entry is written as one repeated sourceConceptSet element, in list order. Marking
    // it required means the schema expects at least one entry, but nothing here enforces that.
    @XmlElement(required = true)
    protected List<SourceConceptSet> sourceConceptSet;

    /**
     * Gets the value of the sourceConceptSet property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sourceConceptSet property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSourceConceptSet().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SourceConceptSet }
     * 
     * 
     */
    public List<SourceConceptSet> getSourceConceptSet() {
        // Creating the list on first access means this getter never returns null. An absent
        // element and an empty list read the same. Callers add to the returned live list directly,
        // since there is no setter.
        if (sourceConceptSet == null) {
            sourceConceptSet = new ArrayList<SourceConceptSet>();
        }
        return this.sourceConceptSet;
    }

}
