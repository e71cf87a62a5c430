/*
 * Wraps one FTP client for a single session: connect opens the standard control port and logs in
 * with a fixed user, then listFile and downLoad act on that same logged-in connection, and
 * disConnect ends it. Calls must follow that order because every method shares the one client.
 */
package com.cysavan.smartdevice.utils;

import com.cysavan.smartdevice.ftp4j.FTPClient;
import com.cysavan.smartdevice.ftp4j.FTPFile;

import java.io.File;

public class FTPUtil {

    private FTPClient client;

    public FTPUtil(){
        client = new FTPClient();
    }

    public void connect(String ip) throws Exception {
        int port = 21;
        client.connect(ip,port);
        String userName = "root";
        String password = "YOUR_FTP_PASSWORD";
        client.login(userName,password);
    }

    public void downLoad(String remoteFileName,String localFileName) throws Exception {
        File localFile = new File(localFileName);
        client.download(remoteFileName,localFile);
    }

    public  FTPFile[] listFile(String remotePath) throws Exception {
        // Changes the session's working directory, so later relative remote names resolve from
        // remotePath.
        client.changeDirectory(remotePath);
        FTPFile[] files = client.list();
        return files;
    }

    public void disConnect() throws Exception{
        client.disconnect(true);
    }
}
