/*
 * Holds the file name, remote directory and local path of one upload as public fields, each
 * starting as an empty string, and can write them to the Android log. The constructor is
 * package-private, so instances are created only inside this package.
 */
package smc.ng.data.upload.core;

import android.util.Log;

import java.io.Serializable;

/**
 * 文件路径信息
 */
public class UploadFileMsg implements Serializable
{
    private static final long serialVersionUID = -4452374294100821743L;

    private final String tag = "信息";

    /**
     * 上传文件名称
     */
    public String fileName = "";
    /**
     * 远程目录地址
     */
    public String uploadDirectoyPath = "";

    /**
     * 本地文件路径
     */
    public String localFilePath = "";

    UploadFileMsg()
    {

    }

    public void log()
    {
        Log.e(tag, "============start==============");
        Log.v(tag, "fileName=" + fileName);
        Log.v(tag, "uploadDirectoyPath=" + uploadDirectoyPath);
        Log.v(tag, "localFilePath=" + localFilePath);
        Log.e(tag, "==============end===============");
    }
}
