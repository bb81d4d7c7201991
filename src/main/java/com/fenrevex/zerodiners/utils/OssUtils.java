/*
 * Wraps an Alibaba Cloud OSS client built from temporary STS credentials, plus a plain URL
 * downloader. getInstance must run first. It stores the auth model, copies its key id, secret,
 * token, bucket and endpoint into static fields, and builds a new static client, while keeping one
 * OssUtils object. uploadFile and downFile then send asynchronous requests through that shared
 * client and bucket. down_file streams any URL to a local path on its own thread and reports
 * progress to a listener.
 */
package com.fenrevex.zerodiners.utils;

import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.fenrevex.zerodiners.bean.AliOSSAuthModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class OssUtils {
    public static AliOSSAuthModel liOSSAuthModel;
    public static AliOSSAuthModel getLiOSSAuthModel() {
        if (liOSSAuthModel!=null){
            LogUtil.e("===getExpiration==="+liOSSAuthModel.getExpiration()+"====>"+System.currentTimeMillis());
            // Parses the expiration as epoch milliseconds. An expiration at or before now returns
            // null, and a non-numeric value throws NumberFormatException.
            if (Long.parseLong(liOSSAuthModel.getExpiration())>System.currentTimeMillis()){
                return liOSSAuthModel;
            }
        }
        return null;
    }
    public static OssUtils ossUtils = null;
    public static OSS oss;

    /**
     * getInstance replaces these defaults with the values from the auth model.
     */
    public static String endpoint = "http://oss-cn-beijing.aliyuncs.com";
    public static String bucket = "snf-mob-test-bucket";
    public static String accessKeyId = "";
    public static String accessKeySecret = "";
    public static String accessToken = "";
    public static String SNFAvatar = "lgsk/Avatar"; //用户头像
    public static String SNFEvaluate = "lgsk/Evaluate";//商品评价图片

    /**
     * down_file calls these methods from its background thread, not the main thread.
     */
    public interface OnProgressListener{
       void onProgress(int progress);

       void onFiled();

       void onFinish();

    }
    //返回一个实例
    public static OssUtils getInstance (AliOSSAuthModel aliOSSAuthModel, Context context) {
        liOSSAuthModel = aliOSSAuthModel;
        accessKeyId = aliOSSAuthModel.getAccessKeyId();
        accessKeySecret = aliOSSAuthModel.getAccessKeySecret();
        accessToken = aliOSSAuthModel.getSecurityToken();
        bucket = aliOSSAuthModel.getBucketName();
        endpoint = aliOSSAuthModel.getEndpoint();
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, accessToken);
        // Each call builds a new client, so every later upload or download uses the credentials
        // passed most recently.
        oss=new OSSClient(context, endpoint, credentialProvider);
        // The wrapper is created only once. Its instance methods read the static client and
        // bucket, so all callers share that state.
        if (ossUtils == null) {
            ossUtils = new OssUtils();
        }
        return ossUtils;
    }
    //返回一个byte
    public static byte[] getByte(File file) {
        if (file != null) {
            try {
                FileInputStream fis = new FileInputStream(file);
                if (fis != null) {
                    // Sizes the buffer from available(). A null file or any exception returns
                    // null.
                    int len = fis.available();
                    byte[] bs=new byte[len];
                    fis.read(bs);
                    fis.close();
                    return bs;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
    /**
     * 上传文件
     */
    public void uploadFile(String objectKey,String filepath, OSSCompletedCallback callback, OSSProgressCallback progressCallback){
        // Needs the static client to be set, so calling this before getInstance fails.
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filepath);
        put.setProgressCallback(progressCallback);
        // Returns at once; the SDK reports success or failure later through the callback.
        oss.asyncPutObject(put,callback);

    }
    /**
     * 下载文件
     */
    public void downFile(String objectKey ,OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback){
        GetObjectRequest get = new GetObjectRequest(bucket, objectKey);
        oss.asyncGetObject(get, callback);
    }
    /**
     * 下载文件
     */
    public static void down_file(String url, String path, OnProgressListener listener) {
            new Handler();
            // Runs the transfer on a new thread, so code that reacts to the listener must post any
            // UI work back itself.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL myURL = new URL(url);
                        URLConnection conn = myURL.openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        // getContentLength gives -1 when the server sends no length.
                        long fileSize = conn.getContentLength();// 根据响应获取文件大小
                        LogUtil.e("========================>file=========>"+fileSize);
                        FileOutputStream fos = new FileOutputStream(path);
                        LogUtil.e("========================>file=========>"+1);
                        byte[] buf = new byte[1024];
                        int numread;
                        long downLoadFileSize = 0;
                        LogUtil.e("========================>file=========>"+2);
                        while ((numread = is.read(buf)) != -1) {
                            fos.write(buf, 0, numread);
                            downLoadFileSize = downLoadFileSize + numread;// 当前大小
                            // Multiplies before dividing so integer division keeps the percentage.
                            // For example, 512 of 2048 bytes gives 25. An unknown length (-1) or
                            // 0 reports no progress.
                            if (fileSize > 0) {
                                listener.onProgress((int) (100 * downLoadFileSize / fileSize));
                            }
                        }
                        LogUtil.e("========================>file=========>"+3);
                        fos.close();
                        // onFinish runs after the output file is closed, so the file is complete
                        // when the listener sees it.
                        listener.onFinish();
                        is.close();
                    } catch (Exception ex) {
                        LogUtil.e("========================>file=========>ex"+ex.toString());
                        // Any failure, such as a malformed URL, a network error or an unwritable
                        // path, ends here with one onFiled call.
                        listener.onFiled();
                    }
                }
            }).start();
    }
}
