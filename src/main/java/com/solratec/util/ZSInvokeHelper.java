/*
 * Wraps Java reflection so code can create objects, call static or instance methods and read
 * public fields by name, without compile-time references to the target classes. The
 * signature-based helpers take explicit parameter-type arrays and pass any Class.forName,
 * getMethod or invoke exception straight to the caller. callObjectFunction instead infers the
 * target method from the runtime types of its arguments, using getType to fold wrapper classes
 * into primitive names. Both it and getFieldValueByFieldName catch failures, log them through
 * ZSLog and return null.
 */
package com.solratec.util;

import android.text.TextUtils;

import com.solratec.zslog.ZSLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * zscore封装的invoke类
 */
public class ZSInvokeHelper {

    private static final String Tag = "ZSInvokeHelper";

    /**
     * 创建一个指定类型的对象实例
     *
     * @param className
     *            对象类型的完整类名
     * @param args
     *            对象构造函数的参数
     * @return 指定类型的对象实例
     */
    public static Object newInstance(String className, Object[] args) throws Exception {
        Class clazz = Class.forName(className);
        // Constructor parameter types come from the arguments' runtime classes. An Integer
        // argument therefore looks for an Integer constructor rather than an int one, a subclass
        // instance does not match a supertype parameter, and a null argument throws
        // NullPointerException at getClass().
        Class[] paramTypes = new Class[args.length];

        for (int index = 0; index < args.length; ++index) {
            paramTypes[index] = args[index].getClass();
        }

        // getConstructor finds public constructors only.
        Constructor constructor = clazz.getConstructor(paramTypes);
        return constructor.newInstance(args);
    }

    /**
     * 执行某个类单例（getInstances）的对象方法
     *
     * @param className
     *            类的完整名称
     * @param funcName
     *            方法名称
     * @return 方法的调用返回值
     */
    public static Object invokeInstanceMethod(String className, String funcName) throws Exception {
        return invokeInstanceMethod(className, funcName, new Object[0], new Class[0]);
    }

    /**
     * 执行某个类单例（getInstances）的对象方法
     *
     * @param className
     *            类的完整名称
     * @param funcName
     *            方法名称
     * @param funcParam
     *            方法的参数值
     * @param paramClss
     *            方法的参数类型
     * @return 方法的调用返回值
     */

    public static Object invokeInstanceMethod(String className, String funcName, Object[] funcParam,
            Class<?>[] paramClss) throws Exception {
        // The target class must expose a public static no-argument method named getInstances, and
        // its result becomes the receiver for funcName.
        Object instance = invokeMethod(className, "getInstances");
        instance.getClass().getMethod(funcName, paramClss);
        return invokeMethod(instance, funcName, funcParam, paramClss);
    }

    /**
     * 执行某个类的静态方法
     *
     * @param className
     *            类的完整名称
     * @param funcName
     *            方法名称
     * @return 返回方法的返回值
     */
    public static Object invokeMethod(String className, String funcName) throws Exception {
        return invokeMethod(className, funcName, new Object[0], new Class[0]);
    }

    /**
     * 执行某个类的静态方法
     *
     * @param className
     *            类的完整名称
     * @param funcName
     *            方法名称
     * @param funcParam
     *            方法的参数值
     * @param paramClss
     *            方法的参数类型
     * @return 返回方法的返回值
     */
    public static Object invokeMethod(String className, String funcName, Object[] funcParam, Class<?>[] paramClss)
            throws Exception {
        Class clazz = Class.forName(className);
        Method method = clazz.getMethod(funcName, paramClss);
        // For a static method, invoke ignores the receiver, so passing the Class object has no
        // effect. An instance method would throw IllegalArgumentException, because the Class
        // object is not an instance of its class.
        return method.invoke(clazz, funcParam);

    }

    /**
     * 执行某个类的对象方法
     *
     * @param obj
     *            对象名称
     * @param funcName
     *            方法名称
     * @return 返回方法的返回值
     */
    public static Object invokeMethod(Object obj, String funcName) throws Exception {
        return invokeMethod(obj, funcName, new Object[0], new Class[0]);
    }

    /**
     * 执行某个类的对象方法
     *
     * @param obj
     *            对象名称
     * @param funcName
     *            方法名称
     * @param funcParam
     *            方法的参数值
     * @param paramClss
     *            方法的参数类型
     * @return 返回方法的返回值
     */
    public static Object invokeMethod(Object obj, String funcName, Object[] funcParam, Class<?>[] paramClss)
            throws Exception {
        Class clazz = obj.getClass();
        // getMethod searches public methods, including inherited ones, on the object's runtime
        // class.
        Method method = clazz.getMethod(funcName, paramClss);
        return method.invoke(obj, funcParam);

    }

    /**
     * 执行某个对象的方法，按函数名、参数个数及参数类型自动匹配 暂不支持多态性
     *
     * @param obj
     *            对象名称
     * @param funcName
     *            方法名称
     * @param params
     *            方法的参数值（可变数量）
     * @return 返回方法的返回值
     */
    public static Object callObjectFunction(Object obj, String funcName, Object... params) {
        if (obj != null && !TextUtils.isEmpty(funcName)) {
            // getDeclaredMethods lists only methods declared on the object's own class, so
            // inherited methods are never matched. Private ones are listed, but invoking them
            // throws, and the catch below turns that into null.
            Method[] methods = obj.getClass().getDeclaredMethods();
            Method method = null;
            int paramCount = params == null ? 0 : params.length;
            ZSLog.info(Tag, "callObjectFunction", "callObjectFunction invoke:" + funcName + " with " + paramCount + " params");
            int rIndex = 0;

            // The first declared method whose name, arity and folded parameter types all match
            // wins. getDeclaredMethods returns methods in no specified order, so overloads that
            // both match, such as foo(int) and foo(Integer), may resolve either way.
            for (int methodCount = methods.length; rIndex < methodCount; ++rIndex) {
                method = methods[rIndex];
                if (method.getName().equals(funcName)) {
                    Class[] parameterTypes = method.getParameterTypes();
                    if (parameterTypes.length == paramCount) {
                        if (paramCount == 0) {
                            break;
                        }

                        int typeIndex = 0;

                        while (typeIndex < paramCount) {
                            // Types are compared as exact names after getType folding. An Integer
                            // value matches an int or an Integer parameter, but an ArrayList value
                            // does not match a List parameter.
                            String uType = getType(parameterTypes[typeIndex]);
                            // a null value matches any parameter type
                            String vType = params[typeIndex] == null ? uType : getObjectType(params[typeIndex]);
                            if (!uType.equals(vType)) {
                                break;
                            }
                            ++typeIndex;
                        }
                        // all parameter types matched
                        if (typeIndex == paramCount) {
                            break;
                        }
                    }
                }
                // This reset means running off the end of the loop leaves method null; only the
                // break paths keep a candidate.
                method = null;
            }

            if (method == null) {
                ZSLog.info(Tag, "callObjectFunction",
                        "not found the method name:" + funcName + " with " + paramCount + " params");
                return null;
            } else {
                try {
                    // invoke accepts a null params array for a zero-argument method. Void methods
                    // also return null, so a null result alone does not mean the call failed.
                    return method.invoke(obj, params);
                } catch (Exception e) {
                    // Any exception is logged and turned into null, including one thrown inside
                    // the target method.
                    e.printStackTrace();
                    ZSLog.error(Tag, "callObjectFunction",
                            "invoke the method name:" + funcName + " error: " + e.getLocalizedMessage());
                    return null;
                }
            }
        } else {
            ZSLog.error(Tag, "callObjectFunction", "object or function is null please check");
            return null;
        }
    }

    public static String getObjectType(Object object) {
        return getType(object.getClass());
    }

    public static String getType(Class<?> cls) {
        return getType(cls.getName());
    }

    public static String getType(String className) {
        // Keeps everything after the last dot. For a name with no dot, lastIndexOf gives -1, so
        // the whole name is kept.
        String splitName = className.substring(className.lastIndexOf(".") + 1);
        // Only the simple name is checked. java.lang.Long becomes long, java.lang.String is
        // returned unchanged in full, and any class whose simple name is Integer becomes int,
        // whatever its package.
        if (splitName.equals("Integer")) {
            className = "int";
        } else if (splitName.equals("Boolean")) {
            className = "boolean";
        } else if (splitName.equals("Double")) {
            className = "double";
        } else if (splitName.equals("Long")) {
            className = "long";
        } else if (splitName.equals("Float")) {
            className = "float";
        } else if (splitName.equals("Byte")) {
            className = "byte";
        } else if (splitName.equals("Short")) {
            className = "short";
        } else if (splitName.equals("Character")) {
            className = "char";
        }

        return className;
    }

    /**
     * 根据字段名字返回该字段名的对象值
     *
     * @param object
     *            对象类型
     * @param fieldName
     *            对象值字段名(必须是在object中存在的字段名）
     * @return 字段名绑定的对象值
     */
    public static Object getFieldValueByFieldName(Object object, String fieldName) {
        if (object != null && !TextUtils.isEmpty(fieldName)) {
            if (object != null && !TextUtils.isEmpty(fieldName)) {
                try {
                    Class clazz = object.getClass();
                    // getField finds public fields, including inherited ones. For an unknown name
                    // it throws NoSuchFieldException, which the catch turns into a logged null.
                    Field field = clazz.getField(fieldName);
                    if (field == null) {
                        ZSLog.error(Tag, "getFieldValueByFieldName",
                                "the field name :" + fieldName + "does not belong the object:" + object.getClass().getName());
                        return null;
                    } else {
                        return field.get(object);
                    }
                } catch (Exception e) {
                    ZSLog.error(Tag, "getFieldValueByFieldName",
                            "get the field value:" + fieldName + " error: " + e.getLocalizedMessage());
                    return null;
                }
            } else {
                ZSLog.error(Tag, "getFieldValueByFieldName", "fieldName is null please check");
                return null;
            }
        } else {
            ZSLog.error(Tag, "getFieldValueByFieldName", "object is null please check");
            return null;
        }
    }
}
