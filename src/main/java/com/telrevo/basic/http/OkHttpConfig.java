/*
 * Process-wide store for HTTP settings. It holds timeouts in seconds (defaults 15 connect, 30
 * write, 30 read), the hostname verifier, two interceptor lists and three header maps. Callers
 * change it through the add and remove methods or init, and OkHttpClientManager reads it once when
 * it builds its client. The getters hand out the live collections.
 */
package com.telrevo.basic.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.Interceptor;

public class OkHttpConfig {
    private int connectTimeOut = 15;
    private int writeTimeOut = 30;
    private int readTimeOut = 30;
    /**
     * All three maps are keyed by header name. A name can sit in more than one map, and
     * removeHeader clears it from each.
     */
    private HashMap<String,String> normalHeaderMap = new HashMap<>();
    private HashMap<String,ValueProvider> valueProviderMap = new HashMap<>();
    private HashMap<String,HeaderAdder> headerAdderMap = new HashMap<>();
    private HostnameVerifier hostnameVerifier;
    private List<Interceptor> netWorkInterceptors = new ArrayList<>();
    private List<Interceptor> appInterceptors = new ArrayList();
    public static class OkHttpConfigHolder{
        private static final OkHttpConfig sInstance = new OkHttpConfig();

        private OkHttpConfigHolder(){}

        public static OkHttpConfig getInstance(){
            return  sInstance;
        }
    }

    private OkHttpConfig(){}

    public static OkHttpConfig getInstance(){
        return OkHttpConfigHolder.getInstance();
    }

    public List<Interceptor> getAppInterceptors() {
        return appInterceptors;
    }

    /**
     * Putting a name again replaces its earlier value, but only in this map.
     */
    public void addHeader(String name, String value){
        normalHeaderMap.put(name,value);
    }

    public void addHeader(String name, ValueProvider provider){
        valueProviderMap.put(name,provider);
    }

    public void addHeader(String name, HeaderAdder adder){
        headerAdderMap.put(name,adder);
    }




    /**
     * Rejects null at once rather than when the client is later built.
     */
    public void addInterceptor(Interceptor interceptor) {
        if (interceptor == null) {
            throw new IllegalArgumentException("interceptor == null");
        }
        appInterceptors.add(interceptor);
    }

    public void addNetworkInterceptor(Interceptor interceptor) {
        if (interceptor == null) {
            throw new IllegalArgumentException("interceptor == null");
        }
        netWorkInterceptors.add(interceptor);
    }



    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public HashMap<String, HeaderAdder> getHeaderAdderMap() {
        return headerAdderMap;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public List<Interceptor> getNetWorkInterceptors() {
        return netWorkInterceptors;
    }

    public HashMap<String, String> getNormalHeaderMap() {
        return normalHeaderMap;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public HashMap<String, ValueProvider> getValueProviderMap() {
        return valueProviderMap;
    }

    public int getWriteTimeOut() {
        return writeTimeOut;
    }

    /**
     * Only positive timeouts overwrite the current values, so init(0, 60, -5, null) sets write to
     * 60 and leaves connect at 15 and read at 30. A null verifier becomes the platform default
     * from HttpsURLConnection.
     */
    public void init(int connectTimeOut, int writeTimeOut, int readTimeOut, HostnameVerifier hostnameVerifier){
        if(connectTimeOut>0){
            this.connectTimeOut = connectTimeOut;
        }
        if(writeTimeOut>0){
            this.writeTimeOut = writeTimeOut;
        }
        if(readTimeOut>0){
            this.readTimeOut = readTimeOut;
        }
        this.hostnameVerifier = (hostnameVerifier == null)?sDefaultVerifier:hostnameVerifier;
    }

    /**
     * Removes the name from the plain, provider and adder maps, whichever hold it; absent names
     * are ignored.
     */
    public void removeHeader(String name){
        normalHeaderMap.remove(name);
        valueProviderMap.remove(name);
        headerAdderMap.remove(name);
    }


    /**
     * Read once when this class is initialized, which happens before init can run.
     */
    private static HostnameVerifier sDefaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
}
