/*
 * Reads Android system properties by reflection and uses the build display id to tell whether the
 * firmware major version is at least 1; a version it cannot parse counts as beyond.
 */
package com.cysavan.mediaengine.utils;

import java.lang.reflect.Method;

public class DeviceUtil {

    public static boolean beyondFirmwareVersion1_0_0()  {
        // If the property is missing, the default "V1.0.0" comes back, so this path returns true.
        String firmwareVersion = getProperty("ro.build.display.id","V1.0.0");
        if(firmwareVersion.equals("V1.0.0")){
            return true;
        }
        boolean beyond = true;
        try {
            int indexV = firmwareVersion.indexOf('V');
            int indexDot = firmwareVersion.indexOf('.');
            // The major version is the text between the first 'V' and the first '.', so "V0.9"
            // gives 0 and false while "V2.1" gives 2 and true; with no dot this check fails and
            // true is kept.
            if (indexV + 1 <= indexDot) {
                int bigVersion = Integer.parseInt(firmwareVersion.substring(indexV + 1, indexDot));
                if (bigVersion >= 1) {
                    beyond = true;
                }else{
                    beyond = false;
                }
            }
        }catch (Exception e){

        }

        return beyond;
    }
    
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class );
            // On any failure, including the class being absent, the default value is returned.
            value = (String)(get.invoke(c, key, defaultValue ));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return value;
    }
}
