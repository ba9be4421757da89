/*
 * Sends GET and POST requests with string parameters through Apache HttpClient and returns the
 * response body as text. Both request methods build a NameValuePair list from the map and set
 * 10-second connect and read timeouts. They take their client from SslClientFactory when the URL
 * starts with "https", or use a DefaultHttpClient otherwise. The content of a 200 response goes
 * through readStream. Any other status, or a missing entity, yields "404error", and an exception
 * yields "" after logging, so callers tell the three outcomes apart by the returned string.
 * isNetworkAvailable separately checks the device's active network.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class HttpHelper
{
    /**
     * Every key and value is cast to String, so a non-String entry or a null map throws; the catch
     * below then logs it and "" is returned.
     */
    public static String httpGet(String gUrl, java.util.Map gValue)
    {
        InputStream result = null;
        String resultString = "";

        try
        {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // 生成請求參數清單，用於 Get 參數帶入
            Iterator gIt = gValue.keySet().iterator();
            while(gIt.hasNext())
            {
                Object key = gIt.next();
                params.add(new BasicNameValuePair((String) key, (String) gValue.get(key)));
            }

            HttpClient httpClient;

            // 當 Url 為 https 時改用 SslClientFactory 建立的 HttpClient
            if (gUrl.startsWith("https"))
                httpClient = SslClientFactory.createHttpsClient();
            else
                httpClient = new DefaultHttpClient();

            // 設定 HttpClient 連線 timeout 時間
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); //10秒 Timeout
            // Both values are in milliseconds: the first bounds connecting, and this one bounds
            // each wait for response data.
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

            HttpResponse response;

            // 檢查是否有請求參數要帶入
            if (params.size() != 0)
                URLEncodedUtils.format(params, HTTP.UTF_8);

            // Get Method
            HttpGet httpGet = new HttpGet(gUrl + (params.size() != 0 ? "?" + URLEncodedUtils.format(params, HTTP.UTF_8) : ""));
            // Parameters are URL-encoded as UTF-8 and appended after "?" in the map's key order;
            // for example, {a:"1"} gives "url?a=1". An empty map sends the bare URL.
            response = httpClient.execute(httpGet);

            // Server 200 / 其餘回傳 404error
            if (response.getStatusLine().getStatusCode() == 200)
            {
                //Server has accepted our request and returned something
                HttpEntity entity = response.getEntity();

                if (entity != null)
                {
                    // The stream is read to the end by readStream before it is closed, so the body
                    // is fully buffered by the time it is returned.
                    result = entity.getContent();

                    // 讀取後關閉 InputStream
                    String rr = readStream(result);
                    result.close();

                    resultString = rr;
                }else{
                    // 回應沒有內容
                    resultString = "404error";
                }
            }
            else
            {
                // Any status other than 200, including other 2xx codes such as 204, is reported as
                // "404error".
                resultString = "404error";
            }
        } catch (Exception e) {
            e.printStackTrace();

            // String.valueOf turns a null exception message into the text "null" before logging.
            String e_message = String.valueOf(e.getMessage());
            Log.e("HttpsGet()", e_message);
        }

        return resultString;
    }


    /**
     * Follows the same flow as httpGet, except that the parameters travel as a UTF-8 form-encoded
     * body instead of in the URL.
     */
    public static String httpPost(String gUrl, java.util.Map gValue)
    {
        InputStream result = null;
        String resultString = "";

        try
        {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // 生成請求參數清單，用於 Post 參數帶入
            Iterator gIt = gValue.keySet().iterator();
            while(gIt.hasNext())
            {
                Object key = gIt.next();
                params.add(new BasicNameValuePair((String) key, (String) gValue.get(key)));
            }

            HttpClient httpClient;

            // 當 Url 為 https 時改用 SslClientFactory 建立的 HttpClient
            if (gUrl.startsWith("https"))
                httpClient = SslClientFactory.createHttpsClient();
            else
                httpClient = new DefaultHttpClient();

            // 設定 HttpClient 連線 timeout 時間
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); //10秒 Timeout
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

            HttpResponse response;

            // 檢查是否有請求參數要帶入
            if (params.size() != 0)
                URLEncodedUtils.format(params, HTTP.UTF_8);

            // Post Method
            HttpPost httpPost = new HttpPost(gUrl);
            // With an empty map no entity is set, and the POST is sent with no body.
            if (params.size() > 0)
                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            response = httpClient.execute(httpPost);

            // Server 200 / 其餘回傳 404error
            if (response.getStatusLine().getStatusCode() == 200)
            {
                //Server has accepted our request and returned something
                HttpEntity entity = response.getEntity();

                if (entity != null)
                {
                    result = entity.getContent();

                    // 讀取後關閉 InputStream
                    String rr = readStream(result);
                    result.close();

                    resultString = rr;
                }else{
                    // 回應沒有內容
                    resultString = "404error";
                }
            }
            else
            {
                resultString = "404error";
            }
        } catch (Exception e) {
            e.printStackTrace();

            String e_message = String.valueOf(e.getMessage());
            Log.e("HttpsGet()", e_message);
        }

        return resultString;
    }


    /**
     * Reads 1024-byte chunks until read returns -1, and returns null only for a null stream. An
     * IOException part-way through keeps the bytes already read and returns them. Decoding happens
     * once at the end with the default charset, so a multi-byte character split across chunks
     * stays intact.
     */
    public static String readStream(InputStream is)
    {
        byte[] bytes = new byte[1024];

        if (is == null) return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try
        {
            while (true)
            {
                int readSize = is.read(bytes);
                if (readSize == -1)
                {
                    break;
                }

                baos.write(bytes, 0, readSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String(baos.toByteArray());
    }

    // Net

    /**
     * 檢測網路是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network; isAvailable reports whether the network
        // can be used, not whether it is connected.
        return networkInfo != null && networkInfo.isAvailable();
    }

}
