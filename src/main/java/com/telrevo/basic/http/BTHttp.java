/*
 * Singleton front for configuring the shared HTTP stack. Header and interceptor calls go straight
 * to the OkHttpConfig singleton, while timeouts, the debug flag, cache settings and a hostname
 * verifier are kept here. init copies the timeouts and verifier into OkHttpConfig, and
 * setHostnameVerifier has effect only before init. init has to run before OkHttpClientManager is
 * first used, since that client reads OkHttpConfig only once. getService builds Retrofit service
 * proxies for a base url.
 */
package com.telrevo.basic.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Interceptor;

public class BTHttp {
    public static final String TAG = "BTHttp";
    private Context mContext;
    private int mConnectTimeOut;
    private int mWriteTimeOut;
    private int mReadTimeOut;


    private BTHttp() {
    }

    /**
     * Holder class, so the single instance is created when getInstance is first called.
     */
    public static class ZmHttpHolder{
        private static BTHttp sInstance = new BTHttp();

        private ZmHttpHolder() {
        }

        public static BTHttp getInstance(){
            return sInstance;
        }
    }

    private String mPathName;


    private int mAppVersion;

    private long mMaxSize;

    private boolean mDebug;

    private HostnameVerifier mHostnameVerifier;

    private volatile boolean isInit;


    public void addHeader(String name,String value){
        OkHttpConfig.getInstance().addHeader(name, value);
    }

    public void addHeader(String name, HeaderAdder adder){
        OkHttpConfig.getInstance().addHeader(name, adder);
    }

    public void addHeader(String name, ValueProvider provider){
        OkHttpConfig.getInstance().addHeader(name, provider);
    }

    public BTHttp addInterceptor(Interceptor interceptor){
        OkHttpConfig.getInstance().addInterceptor(interceptor);
        return this;
    }

    public BTHttp addNetworkInterceptor(Interceptor interceptor){
        OkHttpConfig.getInstance().addNetworkInterceptor(interceptor);
        return this;
    }

    public BTHttp debug(boolean isDebug) {
        mDebug = isDebug;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public static BTHttp getInstance(){
        return ZmHttpHolder.getInstance();
    }

    /**
     * A null context keeps any context stored by an earlier call; otherwise the application
     * context is kept, not the caller's. Calling init again pushes the current timeouts and
     * verifier into OkHttpConfig once more.
     */
    public synchronized void init(Context context){
        boolean wasInit = isInit;
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        // Warning texts only; OkHttpConfig.init keeps its defaults for values <= 0
        if (mConnectTimeOut <= 0) {
            String message = "connectTimeOut 应该大于0， 当前设置值为: " + mConnectTimeOut + "，将使用默认值";
        }
        if (mWriteTimeOut <= 0) {
            String message = "writeTimeOut 应该大于0， 当前设置值为: " + mWriteTimeOut + "，将使用默认值";
        }
        if (mReadTimeOut <= 0) {
            String message = "readTimeOut 应该大于0， 当前设置值为: " + mReadTimeOut + "，将使用默认值";
        }
        // A null verifier here makes OkHttpConfig fall back to the platform default hostname
        // verifier.
        OkHttpConfig.getInstance().init(mConnectTimeOut, mWriteTimeOut, mReadTimeOut, mHostnameVerifier);
        isInit = true;
    }

    /**
     * Returns this app's package version code, or 1 when the context is null or the package lookup
     * fails.
     */
    private int getAppVersion(Context mContext) {
        if (mContext == null) return 1;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public void removeHeader(String name){
        OkHttpConfig.getInstance().removeHeader(name);
    }




    public BTHttp setCache(String pathName, int version, long maxSize){
        mPathName = pathName;
        mAppVersion = version;
        mMaxSize = maxSize;
        return this;
    }

    /**
     * Ignored once init has run, because the verifier reaches OkHttpConfig only during init.
     */
    public BTHttp setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        if (!isInit) {
            mHostnameVerifier = hostnameVerifier;
        }
        return this;
    }

    /**
     * Non-positive values are replaced before storing. For example, (0, 20, -1) becomes connect
     * 15, write 20 and read 30 seconds, matching OkHttpConfig's defaults.
     */
    public BTHttp setOkHttpTimeOut(int connectTimeOut,int writeTimeOut,int readTimeOut){
        if (readTimeOut <= 0) {
            readTimeOut = 30;
        }
        if (writeTimeOut <= 0) {
            writeTimeOut = 30;
        }
        if (connectTimeOut <= 0) {
            connectTimeOut = 15;
        }
        mReadTimeOut = readTimeOut;
        mWriteTimeOut = writeTimeOut;
        mConnectTimeOut = connectTimeOut;
        return this;
    }

    /**
     * Each call creates a new proxy of clazz from the Retrofit that RetrofitManager returns for
     * url.
     */
    public static <T> T getService(String url,Class<T> clazz){
        return RetrofitManager.getInstance().getRetrofit(url).create(clazz);
    }
}
