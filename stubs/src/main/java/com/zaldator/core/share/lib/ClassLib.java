// Stand-in for the ERP platform: deep copy of a serializable object.
package com.zaldator.core.share.lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

public class ClassLib {

    /**
     * The platform's and apps' classes with that annotation, loaded by this class loader.
     */
    public static List<Class<?>> getAnnotatedClasses(Class<? extends Annotation> annotation) {
        List<Class<?>> classes = new ArrayList<>();
        try (ScanResult scan = new ClassGraph().enableAnnotationInfo().acceptPackages("com.zaldator")
                .overrideClassLoaders(ClassLib.class.getClassLoader()).scan()) {
            for (ClassInfo info : scan.getClassesWithAnnotation(annotation.getName())) {
                classes.add(info.loadClass());
            }
        }
        return classes;
    }

    public static Object copyObject(Object obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
                out.writeObject(obj);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
                return in.readObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot copy " + obj, e);
        }
    }
}
