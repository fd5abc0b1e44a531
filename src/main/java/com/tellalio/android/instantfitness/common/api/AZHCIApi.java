/*
 * Sends requests to the site in Globals.API_SITE under a v2 path and hands the decoded JSON reply
 * to a listener on the main thread. asyncJsonCall picks the route: GET puts the parameters in a
 * query string and runs GETRequest over HttpURLConnection, while any other method sends them as a
 * UTF-8 form body through POSTRequest, which issues a PUT for "PUT" and a POST otherwise. Both
 * tasks attach the same client, device, time and token headers and read the body as a JSONObject
 * in doInBackground. In onPostExecute they pass it through AZHCIApiResponse.parse to choose
 * between onSuccess and onError.
 */
package com.tellalio.android.instantfitness.common.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.global.Globals;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AZHCIApi {
    private static final String LOG_TAG = AZHCIApi.class.getCanonicalName();

    /**
     * Callback for one request, invoked from onPostExecute and so on the main thread. onError
     * receives either the network or JSON exception, or a new Exception whose message is the
     * server's errorDetail.
     */
    public static interface IProtocolAZHCIApi {
        public void onSuccess(AZHCIApiResponse response);
        public void onError(Exception error);
    }

    protected IProtocolAZHCIApi onLoginListener;

    public Context context;

    /**
     * Starts the request and returns at once; the result arrives only through listener. method is
     * matched ignoring case, so "get" also takes the query-string route, and every other value
     * goes to POSTRequest, which sends it as POST unless it is "PUT". Every value in params must
     * be non-null because toString is called on it. The Context travels with the task and is used
     * for package info, the version resource and the stored token.
     */
    public static void asyncJsonCall(String endpoint, String method, Map<String,Object> params,
                                     IProtocolAZHCIApi listener, Context c) {
        if (method.equalsIgnoreCase("GET")) {
            Uri uri = buildUri(endpoint, params, true);
            String urlString = String.format("%s?%s", uri.toString(), generateParams(params));

            TaskParam p = new TaskParam();
            p.context = c;
            p.POSTparams = null;
            p.url = urlString;
            p.method = method;
            p.listener = listener;
            new GETRequest().execute(p);
        } else {
            // Form fields follow the map's iteration order; with null params the list stays empty,
            // yet it is non-null, so an empty form body is still attached.
            ArrayList<BasicNameValuePair> post = new ArrayList<BasicNameValuePair>();
            if (params != null) {
                for (Map.Entry<String,Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    post.add(new BasicNameValuePair(key, value.toString()));
                }
            }

            // Parameters travel only in the body here, so the URL is just the endpoint path.
            Uri uri = buildUri(endpoint, params, false);
            String urlString = uri.toString();

            TaskParam p = new TaskParam();
            p.context = c;
            p.POSTparams = post;
            p.url = urlString;
            p.method = method;
            p.listener = listener;
            new POSTRequest().execute(p);
        }

    }

    /**
     * Reads the whole entity as a string and parses it as one JSON object without looking at the
     * HTTP status, so a body that is not a JSON object throws JSONException to the caller.
     */
    private static JSONObject ParseResponse(HttpResponse response) throws ParseException, JSONException, IOException {
        HttpEntity entity = response.getEntity();

        return new JSONObject(EntityUtils.toString(entity));
    }

    /**
     * Bundles everything a task needs, since AsyncTask hands over a varargs array and the tasks
     * read only params[0].
     */
    private static class TaskParam {
        public ArrayList<BasicNameValuePair> POSTparams;
        public String url;
        public String method;
        public IProtocolAZHCIApi listener;
        public Context context;
    }

    /**
     * Carries the outcome back from the background thread: result is set only when a reply was
     * parsed, otherwise error holds the exception that stopped it.
     */
    private static class TaskResult {
        public JSONObject result;
        public IProtocolAZHCIApi listener;
        public Exception error;
    }

    /**
     * Sends a form-encoded body with Apache HttpClient. doInBackground runs off the main thread
     * and does not throw; every failure is recorded in TaskResult for onPostExecute.
     */
    public static class POSTRequest extends AsyncTask<TaskParam, Void, TaskResult> {
        @Override
        protected TaskResult doInBackground(TaskParam... params) {
            JSONObject retval = null;

            TaskParam p = params[0];
            TaskResult r = new TaskResult();

            try {
                String versionName;
                PackageInfo info;
                // The installed versionName is preferred; the BUNDLE_VERSION string resource is
                // used only when the package lookup fails.
                try {
                    info = p.context.getPackageManager().getPackageInfo(p.context.getPackageName(), 0);
                    versionName = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    versionName = p.context.getString(R.string.BUNDLE_VERSION);
                }
        
                if (p.method.equalsIgnoreCase("PUT")) {
                    HttpPut put = new HttpPut(p.url);
                    put.addHeader("X-Client-ID", p.context.getPackageName());
                    put.addHeader("X-Device-Model", android.os.Build.MODEL);
                    put.addHeader("X-Device-UUID", android.os.Build.SERIAL);
                    put.addHeader("X-Client-Version", versionName);
                    put.addHeader("X-Local-Time", (new Date()).toGMTString());
                    put.addHeader("X-Timezone-Offset", String.format(Locale.US, "%g", (1.0d * TimeZone.getDefault().getOffset((new Date()).getTime()) / (3600.0))));
                    // The header is added only when the stored token is longer than one character,
                    // so an empty token after logout sends no Authentication header.
                    if (AZUser.getToken(p.context).length() > 1) {
                        put.addHeader("Authentication", "OAuth " + AZUser.getToken(p.context));
                    }
    
                    try {
                        if (p.POSTparams != null) {
                            put.setEntity(new UrlEncodedFormEntity(p.POSTparams, HTTP.UTF_8));
                        }
        
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(put);

                        retval = ParseResponse(response);
                    } catch (Exception e) {
                        r.error = e;
                    }
                } else {
                    HttpPost post = new HttpPost(p.url);
                    post.addHeader("X-Client-ID", p.context.getPackageName());
                    post.addHeader("X-Device-Model", android.os.Build.MODEL);
                    post.addHeader("X-Device-UUID", android.os.Build.SERIAL); 

                    post.addHeader("X-Client-Version", versionName);
                    post.addHeader("X-Local-Time", (new Date()).toGMTString());
                    post.addHeader("X-Timezone-Offset", String.format(Locale.US, "%g", (1.0d * TimeZone.getDefault().getOffset((new Date()).getTime()) / (3600.0))));
                    if (AZUser.getToken(p.context).length() > 1) {
                        post.addHeader("Authentication", "OAuth " + AZUser.getToken(p.context));
                    }

                    try {
                        if (p.POSTparams != null) {
                            post.setEntity(new UrlEncodedFormEntity(p.POSTparams, HTTP.UTF_8));
                        }

                        HttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(post);

                        retval = ParseResponse(response);
                    } catch (Exception e) {
                        r.error = e;
                    }
                }
            } catch (Exception e) {
                // Catches failures outside the request itself, such as a null Context or a missing
                // string resource.
                r.error = e;
            }

            r.result = retval;
            r.listener = p.listener;

            return r;
        }

        @Override
        protected void onPostExecute(TaskResult r) {
            if (r.result != null) {
                AZHCIApiResponse resp;
                try {
                    resp = AZHCIApiResponse.parse(r.result);
                } catch (JSONException e) {
                    resp = new AZHCIApiResponse();
                    resp.success = false;
                    resp.errorDetail = "JSON paring error";
                }
                if (resp.success) {
                    r.listener.onSuccess(resp);
                } else {
                    Exception ex = new Exception(resp.errorDetail);
                    r.listener.onError(ex);
                }
            } else {
                // No JSON object was produced, so r.error holds the network or parse exception.
                r.listener.onError(r.error);
            }
        }
    }

    /**
     * Drains the stream to its end in 64 KiB chunks held in memory, then parses all bytes as one
     * JSON object. The bytes are decoded with the platform default charset, UTF-8 on Android. The
     * caller closes the stream.
     */
    private static JSONObject readFromStream(InputStream inputStream) throws Exception {
        JSONObject retval = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedInputStream bis = new BufferedInputStream(inputStream);

        byte[] buffer = new byte[65536];
        int bytesRead;

        while (true) {
            bytesRead = bis.read(buffer);
            if (-1 == bytesRead) {
                break;
            }

            bos.write(buffer, 0, bytesRead);
        }

        String str = new String(bos.toByteArray());
        retval = new JSONObject(str);
        return retval;
    }

    /**
     * Adds to an HttpURLConnection the same headers POSTRequest sets on its Apache request. It
     * must run before connect, because request properties cannot be changed once the connection is
     * made.
     */
    private static void setHeaders(HttpURLConnection connection, Context c) {
        // All requests will contain these headers;
        String versionName;
        PackageInfo info;
        try {
            info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = c.getString(R.string.BUNDLE_VERSION);
        }

        connection.addRequestProperty("X-Client-ID", c.getPackageName());
        connection.addRequestProperty("X-Device-Model", android.os.Build.MODEL);
        connection.addRequestProperty("X-Device-UUID", android.os.Build.SERIAL);

        connection.addRequestProperty("X-Client-Version", versionName);
        connection.addRequestProperty("X-Local-Time", (new Date()).toGMTString());
        // TimeZone.getOffset returns milliseconds, so a zone one hour ahead gives 3600000 / 3600.0
        // = 1000.0, written by %g with Locale.US as "1000.00"; five hours behind gives "-5000.00".
        connection.addRequestProperty("X-Timezone-Offset", String.format(Locale.US, "%g", (1.0d * TimeZone.getDefault().getOffset((new Date()).getTime()) / (3600.0))));
        if (AZUser.getToken(c).length() > 1) {
            connection.addRequestProperty("Authentication", "OAuth " + AZUser.getToken(c));
        }
    }

    /**
     * Issues the request with HttpURLConnection using p.method, which asyncJsonCall sets only for
     * GET. Failures are stored in TaskResult as in POSTRequest.
     */
    public static class GETRequest extends AsyncTask<TaskParam, Void, TaskResult> {
        @Override
        protected TaskResult doInBackground(TaskParam... params) {
            JSONObject retval = null;

            TaskParam p = params[0];
            TaskResult r = new TaskResult();

            try {
				URL url = new URL(p.url);
				InputStream inputStream = null;

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                setHeaders(urlConnection, p.context);

                urlConnection.setRequestMethod(p.method);
                urlConnection.setDoInput(true);

				try {
                    Log.v(LOG_TAG, "Calling:" + p.url);
                    urlConnection.connect();

                    // The status code is only logged. For a status of 400 or higher getInputStream
                    // throws IOException, so the error body is not parsed and that exception goes
                    // to onError.
                    int response = urlConnection.getResponseCode();
                    Log.d(LOG_TAG, "uri = " + url + ", response = " + response);
                    inputStream = urlConnection.getInputStream();
                    retval = readFromStream(inputStream);
                } catch (Exception e) {
                    r.error = e;
                } finally {
					// The stream and connection are released whether or not reading succeeded; an
					// IOException from close is caught by the outer catch and recorded in r.error.
					if (inputStream != null)
						inputStream.close();
					if (urlConnection != null)
						urlConnection.disconnect();
				}
			} catch (Exception e) {
                // Covers a malformed URL, a failure to open the connection, or a close error from
                // the finally block.
                r.error = e;
            }

            r.result = retval;
            r.listener = p.listener;

            return r;
        }

        @Override
        protected void onPostExecute(TaskResult r) {
            if (r.result != null) {
                AZHCIApiResponse resp;
                try {
                    resp = AZHCIApiResponse.parse(r.result);
                } catch (JSONException e) {
                    resp = new AZHCIApiResponse();
                    resp.success = false;
                    resp.errorDetail = "JSON paring error";
                }
                if (resp.success) {
                    r.listener.onSuccess(resp);
                } else {
                    Exception ex = new Exception(resp.errorDetail);
                    r.listener.onError(ex);
                }
            } else {
                r.listener.onError(r.error);
            }
        }
    }

    /**
     * Uses only the scheme and authority of Globals.API_SITE, so a path in that setting is not
     * kept, then adds "v2". api is split on "/" and each piece is added with appendPath, which
     * percent-encodes it, so "users/42" gives /v2/users/42 instead of one segment with an encoded
     * slash.
     */
    private static Uri buildUri(String api, Map<String, Object> params, boolean expand) {
        Uri site = Uri.parse(Globals.API_SITE);
        Uri.Builder builder = new Uri.Builder()
                .scheme(site.getScheme())
                .encodedAuthority(site.getEncodedAuthority())
                .appendPath("v2");

        if (api.contains("/")) {
            String[] parts = api.split("/");
            for (String str : parts) {
                builder.appendPath(str);
            }
        } else {
            builder.appendPath(api);
        }
        return builder.build();
    }

    /**
     * Joins key=value pairs in the map's iteration order; only values pass through
     * encodeURIComponent, keys are appended as given. Null params give an empty string.
     */
    private static String generateParams(Map<String,Object> params) {
        int cnt = 0;

        StringBuilder sb = new StringBuilder();

        if (params != null) {

            for (Map.Entry<String,Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                // cnt is nonzero after the first pair, so "&" goes only between pairs: {a=x, b=y}
                // gives a=<x>&b=<y>.
                if (cnt > 0) {
                    sb.append("&");
                }
                cnt++;

                sb.append(key).append("=").append(Globals.getInstance().encodeURIComponent(value.toString()));
                cnt++;
            }
        }

        return sb.toString();
    }
}
