// Stand-in for Umeng push's Huawei channel (HuaWeiRegister, org.android.agoo.huawei), which no registry
// serves: the vendor's push service is not here, so registering does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
