// Stand-in for Umeng push's Meizu channel (MeizuRegister, org.android.agoo.mezu), which no registry
// serves: the vendor's push service is not here, so registering does nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
