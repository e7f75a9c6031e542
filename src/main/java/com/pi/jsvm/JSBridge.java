/*
 * Dispatches calls from JavaScript to Java objects by reflection. The constructor registers the
 * classes CodeUtils returns, under their simple names. postMessage decodes the JSON argument array
 * and may put a PiCallback in front of it. It then creates an instance ("init"), drops one
 * ("close"), or invokes the named method on the instance with the given id. Instances live in
 * objMap under increasing integer ids, which JS passes back, and results and errors return only
 * through IJsVm.callJS and throwJS, keyed by listenerID.
 */
package com.pi.jsvm;

import android.os.Looper;

import com.blankj.utilcode.util.LogUtils;
import com.pi.util.CodeUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class JSBridge {
    /**
     * Receives every result and error, and is also handed to each constructed object as its
     * IApiContext.
     */
    private IJsVm mJsVm;
    private final String METHOD_INIT = "init";
    private final String METHOD_CLOSE = "close";

    public JSBridge(IJsVm jsVm) {
        mJsVm = jsVm;
        // Classes are keyed by simple name, so two classes with the same simple name in different
        // packages leave only the one put last.
        ArrayList<Class> classByPackageName = CodeUtils.getClassByPackageNameOrParentClass(CodeUtils.sPackageNameArr, null);
        if (classByPackageName != null && classByPackageName.size() > 0) {
            for (Class cls : classByPackageName) {
                ClassInfo ci = new ClassInfo(cls);
                clsMap.put(cls.getSimpleName(), ci);
            }
        }
    }

    /**
     * @param params     Js中传递的参数
     */
    public void postMessage(final String className, final String methodName, final int id, final int listenerID, String params) {
        // Any failure, from JSON parsing to the reflective call, ends in throwJS for the same
        // listener instead of propagating to the caller.
        try {
            Object[] paramsArr = JSBridgeUtils.getParamsByJson(params);
            // 值为0时不存在回调函数,此时需要处理并校正参数。
            final Object[] invokeArgs;
            // With a listener, the callback is placed before the decoded values, so target methods
            // take PiCallback as their first parameter; e.g. params [1,"a"] with listenerID 5
            // become [callback, 1, "a"].
            if (listenerID > 0) {
                PiCallback callback = new PiCallback() {
                    @Override
                    public void on(PiResult result) {
                        // A null result is reported to JS as success with an empty array.
                        if (result == null) {
                            mJsVm.callJS(listenerID, PiResult.PI_OK, "[]");
                            //返回空数组
                        } else {
                            //解析回调结果
                            int errCode = result.code;
                            String errMsg = result.msg;
                            Object data = result.data;
                            if (errCode == PiResult.PI_OK) {
                                // Non-null data is wrapped as a one-element array; null data makes
                                // getJsonByParams yield "[]".
                                Object[] jsParams = data != null ? new Object[]{data} : null;
                                String json = JSBridgeUtils.getJsonByParams(jsParams);
                                mJsVm.callJS(listenerID, errCode, json);
                            } else if (errCode == PiResult.PI_ERROR_CATCH_EXCEPTION) {
                                //程序异常
                                mJsVm.throwJS(listenerID, className, methodName, errMsg);
                            } else {// 如果为手动执行失败
                                //数组中添加元素
                                String json;
                                // Any other code is a deliberate failure: the message goes back as
                                // a one-element array with that same code, or a fixed default text
                                // when msg is null.
                                if (errMsg == null) {
                                    json = "[\"操作未成功\"]";
                                } else {
                                    json = JSBridgeUtils.getJsonByParams(new Object[]{errMsg});
                                }
                                mJsVm.callJS(listenerID, errCode, json);
                            }
                        }
                    }
                };
                int len = paramsArr.length;
                int len2 = len + 1;
                invokeArgs = new Object[len2];
                for (int i = 0; i < len2; i++) {
                    if (i == 0) {
                        invokeArgs[i] = callback;
                    } else {
                        invokeArgs[i] = paramsArr[i - 1];
                    }
                }
            } else {
                // Without a listener the decoded values are passed on unchanged.
                int len = paramsArr.length;
                invokeArgs = new Object[len];
                for (int i = 0; i < len; i++) {
                    invokeArgs[i] = paramsArr[i];
                }
            }
            // 处理初始化与关闭
            switch (methodName) {
                // init and close are handled here rather than by reflection, so a bridged class's
                // own methods with these names are never reached through postMessage; both reply
                // to listenerID even when it is 0.
                case METHOD_INIT:
                    //创建对象
                    int objectId = newInstance(className);
                    // The new object's id goes back as a one-element JSON array, e.g. "[3]".
                    String json = "[" + objectId + "]";
                    mJsVm.callJS(listenerID, PiResult.PI_OK, json);
                    break;
                case METHOD_CLOSE:
                    // Removing an unknown id does nothing, and a removed id is never handed out
                    // again.
                    removeObject(id);
                    mJsVm.callJS(listenerID, PiResult.PI_OK, "[]");
                    break;
                default:
                    // The value returned by call is discarded, so results reach JS only through
                    // the callback.
                    call(className, methodName, id, invokeArgs);
                    break;
            }
        } catch (Exception ex) {
            String msg = "Js调用Android方法时出错:" + ex.getClass().getSimpleName() + "详细信息:" + ex.getMessage();
            LogUtils.e(msg);
            mJsVm.throwJS(listenerID, className, methodName, msg);
            ex.printStackTrace();
        }
    }

    /**
     * @param id         通过Id查找对应的对象
     */
    private Object call(String className, String methodName, int id, Object[] val) throws Exception {
        // 查找对象
        Object obj = getObject(id);
        //查找调用的方法
        ClassInfo clsInfo = clsMap.get(className);
        // Lookup uses the simple class name and the method name alone, so the arguments never pick
        // among overloads.
        if (clsInfo == null)
            throw new Exception("JSEnv.call class " + className + " do not find");
        Method method = clsInfo.methods.get(methodName);
        if (method == null)
            throw new Exception("call method " + methodName + " in class " + className + " do not find");
        try {
            // getObject gives null for an unknown id; Method.invoke ignores the target for static
            // methods but throws NullPointerException for instance ones.
            return method.invoke(obj, val);
        } catch (Exception ex) {
            //抛出异常
            LogUtils.e("JSBridge中,通过反射调用方法时报错:" + ex.getClass().getSimpleName() + "详细信息:" + ex.getMessage());
            ex.printStackTrace();
            // Rethrown so postMessage reports it to JS via throwJS; exceptions raised inside the
            // target arrive wrapped in InvocationTargetException.
            throw ex;
        }
    }

    /**
     * 打印传递到java底层的参数及类型，用于分析不同参数情况对应的Java底层反射时可能对应的类型情况
     */
    private void logParams(Object[] val) {
        // Labels the thread by comparing the main Looper with the current thread's Looper.
        String thStr = Looper.getMainLooper() == Looper.myLooper() ? "主线程" : "子线程";
        StringBuilder sb = new StringBuilder();
        sb.append("JSBridge中,在" + thStr + ",反射调用方法时参数类型及值:");
        // Each argument is written as a type tag followed by its value; null fails every
        // instanceof and gets the other-types tag.
        for (Object obj : val) {
            if (obj instanceof Byte) {
                sb.append(" (Byte)");
            } else if (obj instanceof Short) {
                sb.append(" (Short)");
            } else if (obj instanceof Integer) {
                sb.append(" (Integer)");
            } else if (obj instanceof Long) {
                sb.append(" (Long)");
            } else if (obj instanceof Float) {
                sb.append(" (Float)");
            } else if (obj instanceof Double) {
                sb.append(" (Double)");
            } else if (obj instanceof Boolean) {
                sb.append(" (Boolean)");
            } else if (obj instanceof String) {
                sb.append(" (String)");
            } else {
                sb.append(" (其他类型)");
            }
            sb.append(obj);
        }
        LogUtils.d(sb.toString());
    }


    /**
     * 调用底层初始化方法,创建底层对象
     */
    private int newInstance(String className) throws Exception {
        ClassInfo clsInfo = clsMap.get(className);
        if (clsInfo == null)
            throw new Exception("JSEnv.call class " + className + " do not find");
        try {
            // Only a public constructor taking exactly IApiContext is looked up; a class without
            // one fails here with NoSuchMethodException.
            Constructor constructor = clsInfo.clazz.getConstructor(IApiContext.class);
            // The VM itself is passed, which works because IJsVm extends IApiContext.
            Object obj = constructor.newInstance(mJsVm);
            return addObject(obj);
        } catch (Exception ex) {
            LogUtils.e("JS层创建底层对象时出错:" + ex.getClass().getSimpleName() + "详细信息:" + ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Maps ids returned by init to the instances they created.
     */
    private HashMap<Integer, Object> objMap = new HashMap<>();
    /**
     * Starts at 0 and is incremented before use, so the first id is 1 and 0 never names an object.
     */
    private int currID = 0;

    private int addObject(Object obj) {
        currID++;
        objMap.put(currID, obj);
        return currID;
    }

    private Object getObject(int objID) {
        return objMap.get(objID);
    }

    private void removeObject(int objID) {
        objMap.remove(objID);
    }

    /**
     * Filled by the constructor and only read afterwards.
     */
    private HashMap<String, ClassInfo> clsMap = new HashMap<>();

    /**
     * Caches the public methods from getMethods, inherited ones included, keyed by name; with
     * overloads only the last one getMethods returns is kept, and that order is not specified.
     */
    public class ClassInfo {
        Class clazz;
        HashMap<String, Method> methods = new HashMap<>();

        public ClassInfo(Class clazz) {
            this.clazz = clazz;
            Method[] mds = clazz.getMethods();
            for (Method md : mds) {
                String name = md.getName();
                methods.put(name, md);
            }
        }
    }

}
