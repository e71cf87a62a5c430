/*
 * Wraps one FTP client to list and download media files from the device; every public method is
 * synchronized so calls sharing the client and its working directory do not interleave. connect()
 * logs in once, using the port from the smartdevice.ftp.port system property or the default
 * constant, and must precede listing and downloading. The list methods enter mnt, walk one subtree
 * recursively and return to the starting directory, collecting each file's name, path and size.
 */
package com.cysavan.smartdevice.sync;

import com.cysavan.smartdevice.Constants;
import com.cysavan.smartdevice.ftp4j.FTPClient;
import com.cysavan.smartdevice.ftp4j.FTPDataTransferListener;
import com.cysavan.smartdevice.ftp4j.FTPFile;
import com.cysavan.smartdevice.utils.A922LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SyncFiles {
    private final String TAG = getClass().getSimpleName();
    private FTPClient client = new FTPClient();

    /**
     * 连接
     */
    public synchronized void connect(String host) throws Exception {
        // Skips connecting and logging in when already connected, so repeated calls reuse the
        // session.
        if (!client.isConnected()) {
            client.connect(host, Integer.getInteger("smartdevice.ftp.port", Constants.FTP_PORT));
            client.login(Constants.USERNAME, Constants.PASSWORD);
        }
    }

    /**
     * 断开连接
     */
    public synchronized void disConnect() throws Exception {
        if (client.isConnected()) {
            client.logout();
            client.disconnect(true);
        }
    }

    /**
     * 下载文件
     */
    public synchronized void downLoad(RemoteFile remoteFile, String localPath, DownLoadRemoteCallback callback) throws Exception {
        File localFile = new File(localPath);
        // Completion, failure and percentage progress are forwarded to the callback, which is used
        // without a null check; abort and start events are ignored.
        client.download(remoteFile.getPath(), localFile, new FTPDataTransferListener() {

            @Override
            public void aborted() {
            }

            @Override
            public void completed() {
                callback.onComplete();
            }

            @Override
            public void failed() {
                callback.onFail();
            }

            @Override
            public void started() {

            }

            @Override
            public void transferred(int percentage) {
                callback.onProgress(percentage);
            }
        });
    }

    /**
     * 获取远程图片列表
     */
    public synchronized List<RemoteFile> getRemotePictureList() throws Exception {
        List<RemoteFile> remoteFiles = new ArrayList<>();
        String workDirectory = "mnt";
        // Paths are relative, so the session must start in the directory that contains mnt; the
        // final changeDirectoryUp returns there.
        client.changeDirectory(workDirectory);
        getFileList(remoteFiles, "video_encode");
        client.changeDirectoryUp();
        return remoteFiles;
    }

    /**
     * 获取远程视频列表
     */
    public synchronized List<RemoteFile> getRemoteVideoList() throws Exception {
        List<RemoteFile> remoteFiles = new ArrayList<>();
        String workDirectory = "mnt";
        client.changeDirectory(workDirectory);
        getFileList(remoteFiles, "CYC_DV");
        client.changeDirectoryUp();
        return remoteFiles;
    }

    private void getFileList(List<RemoteFile> remoteImages, String type) throws Exception {
        // working is only logged.
        String working = client.currentDirectory();
        A922LogUtil.d(TAG, working + " : " + working);
        client.changeDirectory(type);
        for (FTPFile file : client.list()) {
            // 0: 文件, 1: 目录
            if (file.getType() == 0) {
                // The server's current directory reflects every level entered by recursion;
                // File.separator is the local platform separator.
                String absolutePath = client.currentDirectory() + File.separator + file.getName();
                remoteImages.add(new RemoteFile(file.getName(), absolutePath, file.getSize()));
            } else if (file.getType() == 1) {
                // list() was already fetched in full, and the recursive call's own final
                // changeDirectoryUp returns the client here before the loop continues.
                getFileList(remoteImages, file.getName());
            }
        }
        // Leaves the client in the parent of type, where it was on entry.
        client.changeDirectoryUp();
    }
}
