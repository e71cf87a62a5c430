// Stand-in for Umeng push's Vivo channel (VivoRegister, org.android.agoo.vivo), which no registry
// serves: the vendor's push service is not here, so registering does nothing.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
