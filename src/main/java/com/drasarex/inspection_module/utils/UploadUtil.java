/*
 * Uploads a local file to an OBS bucket on a new thread, with the endpoint, bucket and keys taken
 * from the static Constants.appConfig. upload checks that configuration on the calling thread,
 * then the worker builds a client through obsConfiguration and puts the file under "inspection/"
 * plus its name. Results reach the listener through a Handler on the main looper. Progress is also
 * posted as EventBusProgress keyed by the file path: capped at 99 during transfer, then 100 after
 * success or 0 after failure, each time after the listener has run. Once built, the client is
 * closed whatever the outcome.
 */
package com.drasarex.inspection_module.utils;

import android.os.Handler;
import android.os.Looper;

import com.drasarex.inspection_module.bean.AppConfig;
import com.drasarex.inspection_module.bean.EventBusProgress;
import com.drasarex.inspection_module.core.Constants;
import com.miriren.common.utils.XLog;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.model.AuthTypeEnum;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;

import java.io.File;
import java.net.URI;

import org.greenrobot.eventbus.EventBus;

/**
 * Uploads a local file to the OBS bucket named in the server configuration. The upload runs on its
 * own thread; the listener is called on the main thread.
 */
public class UploadUtil {
    private static final String TAG = "UploadUtil";

    public interface OnUploadsListener {
        void onUploadSuccess(String url, String objectKey);

        void onUploadError(String msg);
    }

    /**
     * Progress goes to progressListener and, as EventBusProgress, to the EventBus. There it stays
     * below 100 until the bucket has taken the file, and falls back to 0 when the upload fails.
     */
    public static void upload(String filePath, ProgressListener progressListener, OnUploadsListener listener) {
        // Every listener call, including the early configuration error, goes through this
        // main-looper Handler, so it runs on the main thread and never on the caller's stack or
        // the worker.
        Handler main = new Handler(Looper.getMainLooper());
        AppConfig config = Constants.appConfig;
        // Without a configuration or endpoint no thread starts, and the error still arrives later
        // through post rather than during this call.
        if (config == null || config.getObsEndpoint() == null) {
            main.post(() -> listener.onUploadError("no upload configuration"));
            return;
        }
        new Thread(() -> {
            File file = new File(filePath);
            // Only the last path segment is kept, e.g. /sdcard/a/x.jpg becomes "inspection/x.jpg".
            String objectKey = "inspection/" + file.getName();
            ObsClient client = null;
            try {
                client = new ObsClient(config.getObsAccessKey(), config.getObsSecretKey(), obsConfiguration(config.getObsEndpoint()));
                PutObjectRequest request = new PutObjectRequest(config.getObsBucket(), objectKey, file);
                request.setProgressListener(status -> {
                    // Subscribers see at most 99 while bytes are moving, so 100 means that
                    // putObject returned; progressListener still gets the unchanged status.
                    EventBus.getDefault().post(new EventBusProgress(filePath, Math.min(99, status.getTransferPercentage())));
                    if (progressListener != null) {
                        progressListener.progressChanged(status);
                    }
                });
                // Blocks this worker until the bucket answers; a throw skips the success post and
                // goes to the catch below.
                PutObjectResult result = client.putObject(request);
                main.post(() -> {
                    listener.onUploadSuccess(result.getObjectUrl(), objectKey);
                    // The listener gets the URL and key before subscribers get the 100 event.
                    EventBus.getDefault().post(new EventBusProgress(filePath, 100));
                });
            } catch (Exception e) {
                XLog.e(TAG, "upload " + filePath + " failed: " + e.getMessage());
                // The listener gets the exception message, which may be null, and subscribers then
                // see progress fall back to 0.
                main.post(() -> {
                    listener.onUploadError(e.getMessage());
                    EventBus.getDefault().post(new EventBusProgress(filePath, 0));
                });
            } finally {
                if (client != null) {
                    try {
                        // Errors from close are dropped, so they cannot add a second callback
                        // after the success or error already posted.
                        client.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }

    private static ObsConfiguration obsConfiguration(String endpoint) {
        URI uri = URI.create(endpoint);
        ObsConfiguration configuration = new ObsConfiguration();
        configuration.setEndPoint(uri.getHost());
        configuration.setHttpsOnly("https".equals(uri.getScheme()));
        if (uri.getPort() > 0) {
            configuration.setEndpointHttpPort(uri.getPort());
            configuration.setEndpointHttpsPort(uri.getPort());
        }
        // Path-style puts the bucket in the request path, not the host name, and the signing type
        // is fixed to OBS instead of negotiated with the server.
        configuration.setPathStyle(true);
        configuration.setAuthTypeNegotiation(false);
        configuration.setAuthType(AuthTypeEnum.OBS);
        return configuration;
    }
}
