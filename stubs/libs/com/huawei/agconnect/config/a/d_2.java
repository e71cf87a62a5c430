// Stand-in for the config reader interface of Huawei's agconnect core library, which no registry
// serves: only the member that f and h implement.
package com.huawei.agconnect.config.a;

public interface d_2 {
    /**
     * @return the value at path, or defValue when there is none
     */
    String a(String path, String defValue);
}
