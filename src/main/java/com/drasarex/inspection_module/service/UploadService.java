/*
 * Handles each start intent on the IntentService worker thread. It reads a file path and a record
 * id from the extras and passes the file to UploadUtil.upload, together with a progress listener
 * and a result listener. Both listeners have empty bodies, so neither progress nor success nor
 * error is acted on here.
 */
package com.drasarex.inspection_module.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.drasarex.inspection_module.utils.UploadUtil;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;

public class UploadService extends IntentService {

    private String filePath;
    public long recordId;

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public UploadService(String name) {
        // The name is used only for the worker thread.
        super(name);
    }

    public UploadService() {
        // Android creates services through a public no-argument constructor, so this one supplies
        // the fixed thread name.
        this("UploadService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // A null intent ends the call without any upload.
        if (intent == null) {
            return;
        }
        filePath = intent.getStringExtra("filePath");
        // Falls back to -1 when the extra is absent; the value is stored but not passed to the
        // upload.
        recordId = intent.getLongExtra("recordId", -1);

        UploadUtil.upload(filePath,new ProgressListener() {
            @Override
            public void progressChanged(ProgressStatus progressStatus) {
            }
        },new UploadUtil.OnUploadsListener() {
            @Override
            public void onUploadSuccess(String url,String cosKey) {
            }
            @Override
            public void onUploadError(String msg) {
            }
        });


    }
}
