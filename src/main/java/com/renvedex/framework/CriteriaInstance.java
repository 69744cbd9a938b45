package com.renvedex.framework;

/**
 * One restriction for BaseDAO.findByCriteria: the restriction code (BaseConstants.EQUAL_RESRICTION
 * or BaseConstants.LIKE_RESTRICTION), the property it tests and the value it compares with.
 */
public class CriteriaInstance {

    private String criteriaRestriction;
    private String propertyName;
    private Object propertyValue;

    public CriteriaInstance(String criteriaRestriction, String propertyName, Object propertyValue) {
        this.criteriaRestriction = criteriaRestriction;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public String getCriteriaRestriction() {
        return criteriaRestriction;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }
}
