package com.belberen.mtf;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * This class handles starting up the Spring framework. In this case, we 
 * are starting up the framework which may contain various beans that can
 * be obtained.
 */
public class SpringTools {

    /**
     * Gets a bean from the in memory spring framework
     * 
     * @param beanName The name that identifies the bean
     * @param type The required class for the bean
     * @return A reference to the bean if it exists
     * @throws NoSuchBeanDefinitionException If there is no bean that can be
     *             found associated with the given name
     * @throws BeanNotOfRequiredTypeException If the bean doesn't have the same
     *             type as indicated
     * @throws BeansException If there was a problem instantiating the bean.
     */
    public static <T> T getBean(String beanName, Class<T> type)
    {
        // If the hooks file fails to load, the constructor throws and _appContext stays null, so
        // the next call tries again.
        ApplicationContext appContext = getApplicationContext();
        T returnValue = appContext.getBean(beanName, type);
        
        return returnValue;
    }
    
    /**
     * Synchronized so that concurrent first calls build only one context. The context is cached
     * and never rebuilt here, so edits to mtf_hooks.xml take effect only in a new process.
     */
    private static synchronized ApplicationContext getApplicationContext()
    {
        if (_appContext == null)
        {
            String path = CMtfUtil.locateFile("data", HOOKS_FILE);
            // The "file:" prefix makes Spring treat the located path as a file URL.
            _appContext = new FileSystemXmlApplicationContext("file:" + path);
        }
        
        return _appContext;
    }

    private static ApplicationContext _appContext;
    
    private static final String HOOKS_FILE = "mtf_hooks.xml";
}
