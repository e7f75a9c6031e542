/*
 * Lists classes from the app's own dex file, filtered by a package name fragment and an optional
 * parent type, and describes them as JSON. getClassByPackageNameOrParentClass reads each class
 * name from the APK, loads matching classes by name and keeps the subtypes.
 * getJsonByClassAndMethod wraps each kept class in ClassInfoForJson, which records its public
 * declared methods with simple type names. The array is then serialised with JsonUtils.
 */
package com.pi.util;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Describe : 代码工具
 */
public final class CodeUtils {

    public static final String API_PACKAGE = "com.pi.api";

    /**
     * 包名范围限制
     */
    public static final String[] sPackageNameArr = {
            API_PACKAGE
    };

    /**
     * 获取指定包名下所有类
     *
     * @param packageNameArr 包名范围限制
     */
    public static ArrayList<Class> getClassByPackageNameOrParentClass(final String[] packageNameArr, final Class parentClass) {
        ArrayList<Class> systemClassList = new ArrayList<>();
        // The code path is the installed APK, whose dex entries give every class name packaged in
        // the app.
        String path = AppUtil.getApp().getPackageCodePath();
        DexFile dexFile = null;
        try {
            dexFile = new DexFile(path);
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                // Only the first array element is checked, as a substring match; a null or empty
                // array loads every class in the dex.
                if (packageNameArr != null && packageNameArr.length > 0) {
                    if (!className.contains(packageNameArr[0])) {
                        continue;
                    }
                }
                // Class.forName runs static initialisers. A ClassNotFoundException ends the whole
                // scan, and the classes found so far are returned.
                Class clazz = Class.forName(className);
                // 默认继承自父类的对象
                if (parentClass == null || (parentClass.isAssignableFrom(clazz) && clazz != parentClass)) {
                    systemClassList.add(clazz);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (dexFile != null) dexFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // On error the list may be partial or empty, but it is never null.
        return systemClassList;
    }

    /**
     * 根据类和包获取JSON
     *
     * @param packageNameArr 包名范围限制
     */
    public static String getJsonByClassAndMethod(final String[] packageNameArr, Class parentClass) {
        List<Class> systemClassList = getClassByPackageNameOrParentClass(packageNameArr, parentClass);
        ClassInfoForJson[] classInfoForJsonArr = new ClassInfoForJson[systemClassList.size()];
        for (int i = 0; i < systemClassList.size(); i++) {
            classInfoForJsonArr[i] = new ClassInfoForJson(systemClassList.get(i));
        }
        return JsonUtils.objToJson(classInfoForJsonArr);
    }

    public static class ClassInfoForJson {

        String className;
        List<MethodInfoForJson> methods;

        public ClassInfoForJson(Class clazz) {
            this.className = clazz.getName();
            // Declared methods include none that are inherited, so superclass methods are not
            // listed.
            Method[] methodItems = clazz.getDeclaredMethods();
            methods = new ArrayList<>();
            for (int i = 0; i < methodItems.length; i++) {
                if (Modifier.isPublic(methodItems[i].getModifiers())) {// 只加入公共方法，私有方法无法执行
                    methods.add(new MethodInfoForJson(methodItems[i]));
                }
            }
        }

        public static class MethodInfoForJson {

            String methodName;
            String returnType;
            String[] params;

            public MethodInfoForJson(Method method) {
                this.methodName = method.getName();
                // Simple names drop the package, so java.lang.String becomes "String" and an int
                // array becomes "int[]".
                this.returnType = method.getReturnType().getSimpleName();
                Class[] paramsClass = method.getParameterTypes();
                params = new String[paramsClass.length];
                for (int i = 0; i < paramsClass.length; i++) {
                    params[i] = paramsClass[i].getSimpleName();
                }

            }
        }
    }
}
