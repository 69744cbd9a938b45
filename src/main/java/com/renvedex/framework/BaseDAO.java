/*
 * Generic Hibernate data access for any mapped entity class, through a HibernateTemplate that is
 * built from an injected SessionFactory or set directly. The template backs lookup by id, save,
 * saveOrUpdate, delete and load-all. findByCriteria builds a Criteria from CriteriaInstance
 * filters with optional ordering, and generateNextVal derives the next numeric key from the
 * current maximum. Every method goes through getHibernateTemplate(), so one of the two setters
 * must run first.
 */
package com.renvedex.framework;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

@SuppressWarnings("unchecked")
public class BaseDAO {

    /**
     * Either setter replaces this, and the later call wins.
     */
    private HibernateTemplate hibernateTemplate;
    
    /**
     * @param sessionFactory to set
     */
    public void setSessionFactory(SessionFactory sessionFactory) {
        // Wraps the factory in a fresh template, discarding any template set earlier.
        this.hibernateTemplate = new HibernateTemplate(sessionFactory);
    }

    /**
     * @return hibernateTemplate
     */
    public HibernateTemplate getHibernateTemplate() {
        return this.hibernateTemplate;
    }

    /**
     * @param hibernateTemplate to set
     */
    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    public Object findById(Class clazzName, Serializable id) {
        // HibernateTemplate.get returns null when no row has this id.
        return getHibernateTemplate().get(clazzName, id);
    }
    
    public void save(Object entity) {
        getHibernateTemplate().save(entity);
    }
    
    public void saveOrUpdate(Object entity) {
        getHibernateTemplate().saveOrUpdate(entity);
    }
    
    public void delete(Object entity) {
        getHibernateTemplate().delete(entity);
    }
    
    public List<Object> findAll(Class clazzName) {
        // Loads every row of the mapped class, with no filter or order.
        return getHibernateTemplate().loadAll(clazzName);
    }

    /**
     * Method to find object by criteria list input
     */
    @SuppressWarnings("unchecked")
	public List<Object> findByCriteria(Class clazzName, List criteriaList, String orderByProperty, boolean ascending) {
        // Opens its own session rather than the template's, so it closes the session itself once
        // list() has read every row or failed.
        Session session = getHibernateTemplate().getSessionFactory().openSession();
        Criteria criteria = session.createCriteria(clazzName);

        // The raw list must hold only CriteriaInstance objects, because the cast happens on next()
        // and any other element raises ClassCastException; an empty list adds no restriction, so
        // every row is returned.
        Iterator<CriteriaInstance> criteriaIterator = criteriaList.iterator();
        while (criteriaIterator.hasNext()) {
            CriteriaInstance criteriaInstance = criteriaIterator.next();
            // Matched filters are all added to the same Criteria and so are combined with AND; a
            // null restriction string throws NullPointerException here.
            if (criteriaInstance.getCriteriaRestriction().equals(BaseConstants.EQUAL_RESRICTION)) {
                criteria.add(Restrictions.eq(criteriaInstance.getPropertyName(), criteriaInstance.getPropertyValue()));
            } else if (criteriaInstance.getCriteriaRestriction().equals(BaseConstants.LIKE_RESTRICTION)) {
                criteria.add(Restrictions.like(criteriaInstance.getPropertyName(), criteriaInstance.getPropertyValue()));
            }
        }
        // A null orderByProperty leaves the row order to the database and ignores ascending.
        if (orderByProperty != null) {
            if (ascending) {
                criteria.addOrder(Order.asc(orderByProperty));
            } else {
                criteria.addOrder(Order.desc(orderByProperty));
            }
        }
        List resultList;
        try {
            resultList = criteria.list();
        } finally {
            if (session.isOpen()) {
                session.close();
            }
        }

        return resultList;
    }
    
    public BigDecimal generateNextVal(String clazzName, String property) {
        // For example, clazzName "Request" and property "id" give the HQL "SELECT MAX(clazz.id)
        // FROM Request as clazz"; both names are spliced in as given.
        StringBuilder selectQuery=new StringBuilder("SELECT MAX(clazz.").append(property).append(") FROM ").append(clazzName).append(" as clazz");
        List maxResult = getHibernateTemplate().find(selectQuery.toString());
        BigDecimal nextVal;
        // MAX over an empty table yields one null row, so that case, like an empty list, starts at
        // 1; otherwise a maximum of 41 gives 42. The cast requires the property to map to
        // BigDecimal.
        if (maxResult != null && maxResult.size() > 0 && maxResult.get(0)!=null) {
            BigDecimal maxVal = (BigDecimal) maxResult.get(0);
            nextVal = maxVal.add(new BigDecimal(1));
        } else {
            nextVal = new BigDecimal(1);
        }

        return nextVal;
    }

}
