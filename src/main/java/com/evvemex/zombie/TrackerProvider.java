/*
 * Loads a landmark extractor class from another installed package and calls it through reflection.
 * The constructor switches packageContext to that package, with its code included, only when its
 * signature matches this app's; otherwise the app's own context stays. getTrackerExtractor loads
 * TrackerExtractor from that context's class loader and invokes the first declared method
 * statically with the preview size, frame bytes and packageContext. It returns the String result,
 * or null on any failure.
 */
package com.evvemex.zombie;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

import java.lang.reflect.Method;

public class TrackerProvider
{
    Camera.Size previewSize;
    byte[] bytes;
    String packageName = "com.appsode.face.swap";
    Context packageContext;
    Class<?> trackerExtractor;

    public TrackerProvider(Context context) {
        packageContext = context;
        try {
            // checkSignatures does not throw for a missing package but returns a non-match code,
            // so the own context is kept; only createPackageContext can reach the catch.
            if (context.getPackageManager().checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH) {
                packageContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean hasTrackerExtractor()
    {
        String className = packageName+".TrackerExtractor";
        try {
            // Loads the class again on every call and stores it in trackerExtractor, which
            // findMethod needs to be non-null.
            trackerExtractor = packageContext.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            trackerExtractor = null;
            return false;
        }
        return true;
    }

    // Returns the first declared method of the extractor class, regardless of the given name
    private Method findMethod(String methodName)
    {
        Method method = null;
        try {
            Method[] methods = trackerExtractor.getDeclaredMethods();
            for(Method m : methods)
            {
                method = m;
                Log.d("LandMarks", "Landmarks" + m.getName());
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return method;
    }

    public String getTrackerExtractor(Camera.Size previewSize, byte[] bytes, Context context)
    {
        String str = null;
        if (hasTrackerExtractor())
        {
            Method method = findMethod("getLandMarks");
            if(method != null)
            {
                try {
                    // A null receiver requires a static method; an instance method, wrong argument
                    // types or an error thrown inside all land in the catch and leave str null.
                    str = (String)method.invoke(null,previewSize,bytes,packageContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("LandMarks", " Exception " + e.getMessage());
                    e.getCause();
                }
            }
        }
        Log.d("LandMarks", " String Message " + str);
        return str;
    }
}
