/*
 * Wraps each Camera.Parameters getter and setter it needs around one private invoke, which looks
 * the method up by name on Camera.Parameters and calls it on the given params. Getters cast the
 * Object that comes back to the expected type. Setters pass one argument of the declared parameter
 * type and ignore the result. Every failure is logged as a warning and becomes null, whether the
 * method is absent or the call throws. So callers of the getters must handle null, and a setter
 * may have no effect without any sign of it.
 */
package jp.brarilio.android.escrapfree.reflect;

import android.hardware.Camera;

import java.lang.reflect.Method;
import java.util.List;

import jp.brarilio.android.escrapfree.EScrapLog;

/**
 * Calls Camera.Parameters methods by reflection, since older platforms lack some of them. A
 * missing method gives null, or does nothing.
 */
public final class ReflectCameraParameters {

    private ReflectCameraParameters() {
    }

    @SuppressWarnings("unchecked")
    public static List<Camera.Size> getSupportedPictureSizes(Camera.Parameters params) {
        // The unchecked cast only satisfies the declared list type; a null from invoke passes
        // straight through as null.
        return (List<Camera.Size>) invoke(params, "getSupportedPictureSizes");
    }

    @SuppressWarnings("unchecked")
    public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters params) {
        return (List<Camera.Size>) invoke(params, "getSupportedPreviewSizes");
    }

    @SuppressWarnings("unchecked")
    public static List<String> getSupportedFlashModes(Camera.Parameters params) {
        return (List<String>) invoke(params, "getSupportedFlashModes");
    }

    public static String getFocusMode(Camera.Parameters params) {
        return (String) invoke(params, "getFocusMode");
    }

    public static String getSceneMode(Camera.Parameters params) {
        return (String) invoke(params, "getSceneMode");
    }

    public static String getWhiteBalance(Camera.Parameters params) {
        return (String) invoke(params, "getWhiteBalance");
    }

    public static void setFocusMode(Camera.Parameters params, String value) {
        invoke(params, "setFocusMode", String.class, value);
    }

    public static void setSceneMode(Camera.Parameters params, String value) {
        invoke(params, "setSceneMode", String.class, value);
    }

    public static void setWhiteBalance(Camera.Parameters params, String value) {
        invoke(params, "setWhiteBalance", String.class, value);
    }

    public static void setJpegQuality(Camera.Parameters params, int quality) {
        invoke(params, "setJpegQuality", int.class, quality);
    }

    public static void setFlashMode(Camera.Parameters params, String value) {
        invoke(params, "setFlashMode", String.class, value);
    }

    private static Object invoke(Camera.Parameters params, String name) {
        return invoke(params, name, null, null);
    }

    /**
     * A null argType means a call with no arguments, and arg is then ignored.
     */
    private static Object invoke(Camera.Parameters params, String name, Class<?> argType, Object arg) {
        try {
            if (argType == null) {
                return Camera.Parameters.class.getMethod(name).invoke(params);
            }
            Method method = Camera.Parameters.class.getMethod(name, argType);
            // An int argument arrives boxed as Integer, and Method.invoke unboxes it for the
            // int.class parameter of setJpegQuality.
            return method.invoke(params, arg);
        } catch (NoSuchMethodException e) {
            EScrapLog.w("Camera.Parameters#" + name + " is not supported.");
        } catch (Exception e) {
            EScrapLog.w("Failed Camera.Parameters#" + name, e);
        }
        // Reached only after a logged failure, so null here means that nothing was returned.
        return null;
    }
}
