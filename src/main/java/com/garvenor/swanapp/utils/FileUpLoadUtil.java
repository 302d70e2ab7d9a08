/*
 * Uploads local files, plus optional text fields, as one multipart POST on a background thread and
 * reports the result to the user. onPreExecute shows a loading dialog. doInBackground builds the
 * body, wraps it so that bytes sent become percentage progress, and passes it to uploadFile.
 * onPostExecute receives the string uploadFile returns, shows it as a toast, dismisses the dialog
 * and finishes the hosting Activity. doInBackground sets totalSize before the upload starts, and
 * the progress listener reads it.
 */
package com.garvenor.swanapp.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garvenor.swanapp.model.MyComment;
import com.garvenor.swanapp.view.LoadingProgressDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

/**
 * 上传文件
 */
public class FileUpLoadUtil extends AsyncTask<String, Integer, String> {
    /**
     * Paths of the files to send; a file's position in the list sets the index in its part names.
     */
    private List<String> filePaths;

    /**
     * Extra form fields sent after the files; when null, no extra fields are added.
     */
    private Map<String, String> mapParams;
    private String hostUrl; // 上传路径
    private Context context;
    private long totalSize; // 上传文件总大小
    private LoadingProgressDialog dialog;
    private boolean showProgressDialog;//是否显示progressDialog


    /**
     * 上传文件
     *
     * @param hostUrl
     * @param filePaths
     * @param context
     * @param showProgressDialog 是否显示progressDialog
     */
    public FileUpLoadUtil(String hostUrl, List<String> filePaths, Context context, boolean showProgressDialog, Map<String, String> mapparams) {
        this.hostUrl = hostUrl;
        this.filePaths = filePaths;
        this.context = context;
        this.showProgressDialog = showProgressDialog;
        this.mapParams = mapparams;
    }

    /**
     * 上传文件
     *
     * @param hostUrl
     * @param filePaths
     * @param context
     */
    public FileUpLoadUtil(String hostUrl, List<String> filePaths, Context context, Map<String, String> mapparams) {
        // The shorter overloads pass false for the dialog flag and null for the extra fields.
        this(hostUrl, filePaths, context, false, mapparams);
    }

    /**
     * 上传文件
     *
     * @param hostUrl
     * @param filePaths
     * @param context
     */
    public FileUpLoadUtil(String hostUrl, List<String> filePaths, Context context) {
        this(hostUrl, filePaths, context, false, null);
    }

    /**
     * 上传文件
     *
     * @param hostUrl
     * @param filePaths
     * @param context
     * @param showProgressDialog
     */
    public FileUpLoadUtil(String hostUrl, List<String> filePaths, Context context, boolean showProgressDialog) {
        this(hostUrl, filePaths, context, showProgressDialog, null);
    }


    @Override
    protected void onPreExecute() {

        dialog = new LoadingProgressDialog(context);
        dialog.show();

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Parts are named by position. For /sdcard/a.jpg and /sdcard/b.png the body holds file0,
        // fileName0=a.jpg, file1, fileName1=b.png and index=2, so the server can pair each file
        // with its name and knows how many to read.
        MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
        //workaround chinese character
        mpEntity.setCharset(Charset.forName("UTF-8"));


        // 设置浏览器兼容模式-解决文件名乱码问题--解决android 上传文件问题
        mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        //遍历filePaths
        for (int i = 0; i < filePaths.size(); ++i) {
            //添加二进制流
            mpEntity.addBinaryBody("file" + i, new File(filePaths.get(i)));
            //添加文件名
            mpEntity.addTextBody("fileName" + i, filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1));
        }
        //添加文件数量
        mpEntity.addTextBody("index", String.valueOf(filePaths.size()));

        //    添加额外别的信息
        if (mapParams != null) {
            for (Map.Entry<String, String> entry : mapParams.entrySet()) {
                // Each extra value is sent as a text part labelled with a JSON content type,
                // whatever its actual contents.
                mpEntity.addTextBody(entry.getKey(), entry.getValue(), ContentType.APPLICATION_JSON);
            }
        }
        HttpEntity entity = mpEntity.build();
        //大小（包括文件以及BINARY_BUFFERED_SIZE的大小）
        totalSize = entity.getContentLength();
        //上传
        ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(entity, new ProgressOutHttpEntity.ProgressListener() {
            @Override
            public void transferred(long transferedBytes) {
                // Multiplies before dividing so that long arithmetic keeps precision: 250 of 1000
                // bytes gives 25000 / 1000 = 25 percent.
                publishProgress((int) (100 * transferedBytes / totalSize)); //动态显示进度条， 提示上传进度

            }
        });

        // Runs synchronously on the background thread; its return value becomes the argument to
        // onPostExecute.
        return uploadFile(hostUrl, progressHttpEntity);
    }


    @Override
    protected void onPostExecute(String result) {
        // The context must be an Activity, because it is cast and finished after the message is
        // shown.
        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        dialog.dismiss();
        ((Activity) context).finish();
        super.onPostExecute(result);
    }

    /**
     * 上传文件主要方法
     *
     * @param commenturl
     * @param progressHttpEntity
     * @return String
     */
    public String uploadFile(String commenturl, ProgressOutHttpEntity progressHttpEntity) {
        String result = null;

        // 1.使用HttpClient的子类,并使用HttpPost方式去请求url;,并创建一个文档所发起的请求
        HttpClient client = new DefaultHttpClient();
        //设置协议版本
        client.getParams().setParameter(
                CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        //设置“请求超时”时间
        client.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);

        /*
         *  说明：commenturl是后台请求的地址
         */
        HttpPost post = new HttpPost(commenturl);
        //设置请求实体
        post.setEntity(progressHttpEntity);

        HttpResponse response;

        try {
            response = client.execute(post);
            // Only status 200 counts as success. Any other status gives the failure message, and
            // caught exceptions are printed and then fall through to that same message, so this
            // method does not return null.
            if (response.getStatusLine().getStatusCode() == 200) {
                MyComment myComment = new MyComment();
                myComment.setIsComment("1");
                result = "评论成功";
                return result;
            } else {
                result = "评论失败";
                return result;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (client != null && client.getConnectionManager() != null) {
                // A new client is created on each call, so its connection manager is shut down
                // here whether the request succeeded or failed.
                client.getConnectionManager().shutdown();
            }
        }

        return "评论失败";
    }


}
