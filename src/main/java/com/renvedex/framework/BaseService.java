/*
 * A service layer that passes each call straight to its BaseDAO and adds no logic. setDao must run
 * before any other method. Results, nulls and exceptions come back exactly as BaseDAO produces
 * them.
 */
package com.renvedex.framework;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class BaseService {

    private BaseDAO dao;

    public BaseDAO getDao() {
        return dao;
    }

    public void setDao(BaseDAO dao) {
        this.dao = dao;
    }


    public void save(Object entity) {
        dao.save(entity);
    }    
    
    public void saveOrUpdate(Object entity) {
        dao.saveOrUpdate(entity);
    }
        
    public void delete(Object entity) {
        dao.delete(entity);
    }
    
    public List<Object> findAll(Class clazzName){
        return dao.findAll(clazzName);
    }
    
    /**
     * The list is typed as CriteriaInstance here, the element type that BaseDAO.findByCriteria
     * casts to.
     */
    public List<Object> findByCriteria(Class clazzName, List<CriteriaInstance> criteriaList, String orderByProperty, boolean ascending){
        return dao.findByCriteria(clazzName, criteriaList, orderByProperty, ascending);
    }
    
    public Object findById(Class clazzName, Serializable id){
        return dao.findById(clazzName, id);
    }
	
    /**
     * Takes entity and property names as strings rather than a Class because BaseDAO splices them
     * into HQL text.
     */
    public BigDecimal generateNextVal(String clazzName, String property) {
        return dao.generateNextVal(clazzName, property);
    }
}
