/*
 * Callback delivering either the list of remote files or an error message.
 */
package com.cysavan.smartdevice.sync;

import java.util.List;

/**
 * 获取所有需要同步的远程文件信息的回调接口
 */
public interface GetRemoteFileInfoCallback {

    void onComplete(List<RemoteFile> list);

    void onFail(String err);
}
