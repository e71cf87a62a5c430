/*
 * Writes files under the external storage root and opens files for reading. Both writers delete
 * any existing file of that name and create it empty first, so each call replaces earlier content.
 * createBufferedOutStream hands the open stream to the caller, who must close it, while
 * createFileWithByte writes, flushes and closes in one call. Failures are printed or swallowed,
 * and a null result takes the place of an exception.
 */
package com.cysavan.smartdevice.utils;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    // 创建文件流方便数据的多次写入
    public static BufferedOutputStream createBufferedOutStream(String name) {
        BufferedOutputStream mBufferedOutputStream = null;
        File file = new File(Environment.getExternalStorageDirectory(), name);

        try {
            if (file.exists())
                file.delete();
            file.createNewFile();

            FileOutputStream fStream = new FileOutputStream(file);
            mBufferedOutputStream = new BufferedOutputStream(fStream);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Null when the file could not be replaced or opened, so callers must check before
        // writing.
        return mBufferedOutputStream;
    }

    public static void createFileWithByte(byte[] bytes, String name)
    {
        // 文件放在外部存储根目录下
        File file = new File(Environment.getExternalStorageDirectory(), name);

        FileOutputStream fStream = null;
        BufferedOutputStream mBufferedOutputStream = null;

        try
        {
            if (file.exists())
                file.delete();
            file.createNewFile();

            fStream = new FileOutputStream(file);
            mBufferedOutputStream = new BufferedOutputStream(fStream);

            mBufferedOutputStream.write(bytes);
            mBufferedOutputStream.flush();

        } catch (Exception e)
        {

            e.printStackTrace();

        }finally {
            // 使用完毕关闭
            try {
                // The data was flushed above, so closing the file stream before the buffered one
                // loses nothing buffered.
                if (fStream != null)
                    fStream.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if(mBufferedOutputStream != null)
                    mBufferedOutputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The path is used as given, not relative to external storage; the caller owns the returned
     * stream and must close it.
     */
    public static FileInputStream readFile(String videoFile)
    {
        FileInputStream inputStream = null;
        try {
            File file = new File(videoFile);
            inputStream = new FileInputStream(file);
        }catch (Exception e)
        {
            e.getMessage();
        }
        // Any failure, such as a missing file, leaves this null.
        return inputStream;
    }
}
