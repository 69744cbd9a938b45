package com.renvedex.framework;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Hands out the services of the Spring application context shipped with the framework
 * (com/renvedex/framework/applicationContext.xml), loaded on the first getInstance().
 */
public class ServiceLocator {

    private static final String CONTEXT = "com/renvedex/framework/applicationContext.xml";
    private static ServiceLocator instance;

    private final ApplicationContext context;

    private ServiceLocator() {
        context = new ClassPathXmlApplicationContext(CONTEXT);
    }

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    /** The bean registered under the name, for example BaseConstants.DATA_DISCOVERY_SERVICE. */
    public Object getService(String name) {
        return context.getBean(name);
    }
}
