package com.cysavan.smartdevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysavan.smartdevice.sync.A922DeviceInfo;
import com.cysavan.smartdevice.sync.DownLoadRemoteCallback;
import com.cysavan.smartdevice.sync.GetRemoteFileInfoCallback;
import com.cysavan.smartdevice.sync.RemoteFile;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * File sync with the glasses as the app drives it through A922Engine, against an FTP server on loopback that holds
 * the glasses' store (mnt/video_encode for pictures, mnt/CYC_DV for videos).
 */
@RunWith(RobolectricTestRunner.class)
public class A922FileSyncTest {
    /**
     * Gives each test a new folder that JUnit deletes afterwards, so each test builds a fresh
     * store.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Taken when the test instance is created and used from setup through teardown.
     */
    private final A922Engine engine = A922Engine.Instance();
    /**
     * Collects results from the callbacks. A list means the listing succeeded, a String starting
     * with "fail" means a failure, and "complete" ends a download.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private FtpServer server;
    /**
     * Content of the nested picture, kept to compare with the downloaded copy.
     */
    private byte[] picture;

    @Before
    public void connectToGlasses() throws Exception {
        // The store has one picture in a dated subfolder and one directly under mnt/video_encode.
        // It has no mnt/CYC_DV, so the video listing finds no folder.
        File store = tmp.newFolder("glasses");
        File day = new File(store, "mnt/video_encode/20261212");
        assertTrue(day.mkdirs());
        picture = new byte[100_000];
        // Each byte is i*31 cast to byte (0, 31, 62, 93, 124, then wrapping to -101), so a shifted
        // or truncated copy differs from the original.
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) (i * 31);
        }
        Files.write(new File(day, "IMG_0002.jpg").toPath(), picture);
        // Ten zero bytes; only its path is checked.
        Files.write(new File(store, "mnt/video_encode/IMG_0001.jpg").toPath(), new byte[10]);

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(Constants.USERNAME);
        user.setPassword(Constants.PASSWORD);
        // With the store as the home directory, FTP paths begin at "/" inside it, as the expected
        // paths show.
        user.setHomeDirectory(store.getAbsolutePath());
        users.save(user);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
        // The property can only be set after start, because the real port is known only then.
        System.setProperty("smartdevice.ftp.port",
                String.valueOf(((DefaultFtpServer) server).getListener("default").getPort()));

        A922DeviceInfo glasses = new A922DeviceInfo();
        glasses.setIp("127.0.0.1");
        engine.connect(glasses, false);
        engine.connectFTP();
    }

    @After
    public void disconnect() {
        engine.disConnectFTP();
        engine.release();
        server.stop();
        System.clearProperty("smartdevice.ftp.port");
    }

    private GetRemoteFileInfoCallback listCallback() {
        return new GetRemoteFileInfoCallback() {
            @Override
            public void onComplete(List<RemoteFile> list) {
                // A list on the queue marks success.
                results.add(list);
            }

            @Override
            public void onFail(String err) {
                // The "fail: " prefix marks failures and keeps the server's error text after it.
                results.add("fail: " + err);
            }
        };
    }

    @Test
    public void listsPicturesAndDownloadsOne() throws Exception {
        engine.getRemotePictureList(listCallback());
        @SuppressWarnings("unchecked")
        List<RemoteFile> files = (List<RemoteFile>) results.poll(10, TimeUnit.SECONDS);
        List<String> paths = new ArrayList<>();
        RemoteFile picked = null;
        for (RemoteFile file : files) {
            paths.add(file.getPath());
            if (file.getPath().endsWith("IMG_0002.jpg")) {
                picked = file;
            }
        }
        // Sorting by natural order makes the check independent of the order the engine lists files
        // in.
        paths.sort(null);
        // Both pictures must be listed, the nested one with its full path from the FTP root.
        assertEquals(List.of("/mnt/video_encode/20261212/IMG_0002.jpg", "/mnt/video_encode/IMG_0001.jpg"), paths);

        File local = new File(tmp.getRoot(), "IMG_0002.jpg");
        List<Integer> progress = new ArrayList<>();
        // picked is the nested picture found in the listing; its 100,000 bytes go to local.
        engine.downLoadRemoteFile(picked, local.getPath(),
                new DownLoadRemoteCallback() {
                    @Override
                    public void onComplete() {
                        results.add("complete");
                    }

                    @Override
                    public void onFail() {
                        results.add("fail");
                    }

                    @Override
                    public void onProgress(int percent) {
                        progress.add(percent);
                    }
                });
        // Waits for the download callback; a "fail" string or a timeout's null makes this assert
        // fail.
        assertEquals("complete", results.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(picture, Files.readAllBytes(local.toPath()));
        // The last progress report must be 100 percent.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void missingVideoFolderReportsFailure() throws Exception {
        engine.getRemoteVideoList(listCallback());
        Object result = results.poll(10, TimeUnit.SECONDS);
        // 550 is the FTP reply for a file or folder that cannot be used; the missing mnt/CYC_DV
        // must give a failure text that starts with it.
        assertTrue(String.valueOf(result), String.valueOf(result).startsWith("fail: 550"));
    }
}
