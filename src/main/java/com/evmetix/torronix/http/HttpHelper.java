/*
 * Sends signed form POSTs to the API server and reports each reply to an HttpHelperListener.
 * authPost adds the signed-in user's uid and auth, then calls post, which adds auth when a user
 * exists plus ukey, ip, time and appid, signs the sorted parameters, attaches files and starts an
 * AsyncHttpClient request while a loading toast shows. The response handler sends server errors,
 * unreadable bodies and network failures to onError and the rest to onResult. post keeps the
 * listener, context and toast in fields, so callbacks go to the listener of the latest post on
 * that instance; the fragment creates a new helper per request.
 */
package com.evmetix.torronix.http;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.evmetix.torronix.Global;
import com.evmetix.torronix.utils.CommonFunc;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    private Toast toast;
    private Context context;
    private HttpHelperListener httpHelperListener;

    public RequestHandle authPost(Context mContext, final String action, HashMap<String, Object> p, HttpHelperListener mhttpHelperListener){
        return authPost(null, mContext, action,p,null,mhttpHelperListener);
    }

    /**
     * Unlike post, this always reads uid and auth from Global.userInfo, so it needs a signed-in
     * user; a missing key only prints a stack trace and the request is still sent.
     */
    public RequestHandle authPost(String url, Context mContext, final String action, HashMap<String, Object> p, ArrayList<File> files,HttpHelperListener mhttpHelperListener){
        if(p==null){
            p = new HashMap<String,Object>();
        }
        try {
            p.put("uid",Global.userInfo.getString("uid"));
            p.put("auth",Global.userInfo.getString("auth"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post(url, mContext, action, p, files, mhttpHelperListener);
    }

    public RequestHandle post(Context mContext, final String action, HashMap<String, Object> p, HttpHelperListener mhttpHelperListener){
        return post(null,mContext,action,p,null,mhttpHelperListener);
    }

    public RequestHandle post(final String url, Context mContext, final String action, HashMap<String, Object> p, ArrayList<File> files, HttpHelperListener mhttpHelperListener){
        httpHelperListener= mhttpHelperListener;
        context = mContext;

        if(p==null){
            p = new HashMap<String,Object>();
        }
        if(Global.userInfo!=null){
            try {
                p.put("auth",Global.userInfo.getString("auth"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // ukey depends only on the API user and password constants, so it is the same on every
        // request.
        final String ukey = CommonFunc.md5(Global.HTTP_SERVER_API_USER+"@"+CommonFunc.md5(Global.HTTP_SERVER_API_PWD));
        p.put("ukey",ukey);
        final String ip = CommonFunc.getIP();
        p.put("ip",ip);
        final String time = CommonFunc.getUnixTimespan();
        p.put("time",time);
        // Always 10, overriding any appid the caller put in p.
        p.put("appid",10);
        ArrayList<String> keys = new ArrayList<String>();
        Iterator<String> iter = p.keySet().iterator();
        String key;
        while (iter.hasNext()) {
            key = iter.next();
            keys.add(key);
        }

        // parameters are signed in key order
        Collections.sort(keys);
        String toSign = "";
        int i;
        String arg = Global.HTTP_SERVER_API_URL+action+"?";
        RequestParams params = new RequestParams();

        for(i=0;i<keys.size();i++){
            params.put(keys.get(i),p.get(keys.get(i)));
            // Values are joined in sorted key order with no separators or key names; if p held
            // only {auth=x, appid=10, curPage=2}, toSign would be "10x2".
            toSign += p.get(keys.get(i));
            // credentials are masked in the printed request line
            Object shown = ("auth".equals(keys.get(i)) || "ukey".equals(keys.get(i))) ? "***" : p.get(keys.get(i));
            arg += keys.get(i)+"="+shown+"&";
        }

        // The API key is appended before hashing; sign is added after the loop, so it is not part
        // of its own input.
        final String sign = CommonFunc.md5(toSign+Global.HTTP_SERVER_API_KEY);
        params.put("sign",sign);
        arg += "sign="+sign;
        // The printed line lists every parameter but the files, with auth and ukey masked and sign
        // in clear.
        System.out.println(arg);
        AsyncHttpClient client = new AsyncHttpClient();
        // Files are added after signing, as uploadFile0, uploadFile1 and so on; one that cannot be
        // opened is skipped after its stack trace.
        if(files!=null){
            for(i=0;i<files.size();i++){
                try {
                    params.put("uploadFile"+i,files.get(i));
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // A null url posts to the API base URL plus action; a given url replaces it, while the
        // printed line still shows the base URL.
        RequestHandle handle = client.post((url==null)?Global.HTTP_SERVER_API_URL+action:url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(toast!=null){
                    toast.cancel();
                }
                // Only status 200 is parsed; errorno above zero goes to onError, zero or below to
                // onResult.
                if(statusCode==200){
                    String result = new String(responseBody);
                    Log.i("torronix", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errorno = jsonObject.getInt("errorno");
                        if(errorno>0){
                            if(httpHelperListener!=null){
                                httpHelperListener.onError(jsonObject);
                            }
                        }else{
                            if(httpHelperListener!=null){
                                httpHelperListener.onResult(jsonObject);
                            }
                        }
                    } catch (JSONException e) {
                        // This catch also receives a JSONException thrown by the listener's
                        // onResult, so that listener then gets onError with errorno 0.
                        e.printStackTrace();
                        fail(0, "数据错误");
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(toast!=null){
					toast.cancel();
				}
				// The HTTP status is passed on as errorno.
				fail(statusCode, "网络连接失败");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                if(httpHelperListener!=null){
                    httpHelperListener.onProcess(bytesWritten,totalSize);
                }
            }
        });
        // The toast is made after the request starts and cancelled by onSuccess or onFailure;
        // LENGTH_LONG bounds it if neither comes.
        showLoading(mContext);
        return handle;
    }

    /** A request that got no answer the app can read reaches the listener's onError, as a server error does. */
    private void fail(int errorno, String msg) {
        // The error object carries only errorno and msg, the keys the fragment's onError reads.
        if(httpHelperListener!=null){
            try {
                JSONObject error = new JSONObject();
                error.put("errorno", errorno);
                error.put("msg", msg);
                httpHelperListener.onError(error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showLoading(Context context){
        toast = Toast.makeText(context, "加载中...", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
