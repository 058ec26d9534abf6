// Stand-in for the ERP platform: the EJB container; one instance per @Stateless bean, @EJB fields injected.
package com.zaldator.core.share.util;

import com.zaldator.core.share.lib.ClassLib;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.naming.NamingException;

public class JNDILocator {
    private static final JNDILocator instance = new JNDILocator();

    private Map<String, Class<?>> beanClasses;
    private final Map<String, Object> beans = new HashMap<>();

    public static JNDILocator getInstance() {
        return instance;
    }

    public synchronized Object lookupEJB(String name, Class<?> type) throws NamingException {
        Object bean = beans.get(name);
        if (bean == null) {
            Class<?> beanClass = getBeanClasses().get(name);
            if (beanClass == null || !type.isAssignableFrom(beanClass)) {
                throw new NamingException("no bean " + name + " of " + type.getName());
            }
            try {
                bean = beanClass.getDeclaredConstructor().newInstance();
                beans.put(name, bean);
                inject(bean);
            } catch (ReflectiveOperationException e) {
                NamingException ne = new NamingException("cannot create " + name);
                ne.setRootCause(e);
                throw ne;
            }
        }
        return bean;
    }

    private void inject(Object bean) throws NamingException, IllegalAccessException {
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                EJB ejb = field.getAnnotation(EJB.class);
                if (ejb == null) continue;
                String name = ejb.beanName();
                if (name.isEmpty()) name = beanNameOf(field.getType());
                field.setAccessible(true);
                field.set(bean, lookupEJB(name, field.getType()));
            }
        }
    }

    private String beanNameOf(Class<?> type) throws NamingException {
        for (Map.Entry<String, Class<?>> entry : getBeanClasses().entrySet()) {
            if (type.isAssignableFrom(entry.getValue())) return entry.getKey();
        }
        throw new NamingException("no bean of " + type.getName());
    }

    private Map<String, Class<?>> getBeanClasses() {
        if (beanClasses == null) {
            Map<String, Class<?>> map = new HashMap<>();
            for (Class<?> c : ClassLib.getAnnotatedClasses(Stateless.class)) {
                String name = c.getAnnotation(Stateless.class).name();
                map.put(name.isEmpty() ? c.getSimpleName() : name, c);
            }
            beanClasses = map;
        }
        return beanClasses;
    }
}
