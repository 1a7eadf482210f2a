/*
 * Syncs with a server over OkHttp and writes the outcome through a ContentResolver. syncAll
 * fetches each url with GET in order, requires a 2xx status and parses each body as a JSON array.
 * Only after every fetch succeeds does it hand the arrays to the callback and apply the returned
 * ContentOperation list as inserts, updates or deletes. uploadList sends a JSON payload by POST.
 * Both methods share the client, and errors reach callers as SyncException.
 */
package app.sync;

import android.content.ContentResolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

import com.ixtavel.android.shoppinglist.sync.ResponseCallback;

import app.sync.ContentQueries.SyncException;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RemoteSyncClient {
    /**
     * Stays null only if MediaType.get rejects the string, because that exception is swallowed.
     */
    public static final MediaType JSON_MEDIA_TYPE;
    public final OkHttpClient client;
    public final ContentResolver resolver;

    static {
        MediaType mediaType = null;
        try {
            mediaType = MediaType.get("application/json; charset=utf-8");
        } catch (IllegalArgumentException unused) {
        }
        JSON_MEDIA_TYPE = mediaType;
    }

    public RemoteSyncClient(OkHttpClient httpClient, ContentResolver contentResolver) {
        this.client = httpClient;
        this.resolver = contentResolver;
    }

    public final void syncAll(String[] urls, ResponseCallback callback) throws SyncException {
        boolean expectedResponse;
        new ArrayList<>();
        ArrayList<JSONArray> responses = new ArrayList<>();
        // A failing url throws before any operation is applied, so one bad response leaves the
        // provider untouched.
        for (String str : urls) {
            try {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(str);
                Response response = this.client.newCall(requestBuilder.build()).execute();
                // Only 200 to 299 passes. A 204, for example, passes here, but its empty body then
                // fails JSON parsing and is reported as malformed.
                if (response.code() < 200 || response.code() > 299) {
                    expectedResponse = false;
                } else {
                    expectedResponse = true;
                }
                if (!expectedResponse) {
                    StringBuilder sb = new StringBuilder("Unexpected server response ");
                    sb.append(response.toString());
                    // Closed here because the body is never read on this path.
                    response.close();
                    throw new SyncException(sb.toString());
                }
                ResponseBody body = response.body();
                // The body's reader is reused when one was already opened. Its charset falls back
                // to UTF-8 when the content type is absent, names no charset, or names one
                // Charset.forName rejects.
                Reader bodyReader = body.charStream();
                BufferedReader reader = new BufferedReader(bodyReader);
                StringBuilder sb2 = new StringBuilder();
                // readLine drops line terminators, so lines join with nothing between them: a body
                // with "[1," and "2]" on two lines becomes [1,2].
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb2.append(line);
                }
                // Closing the BufferedReader also closes the body reader it wraps.
                reader.close();
                responses.add(new JSONArray(sb2.toString()));
            } catch (JSONException e) {
                throw new SyncException("Malformed response for " + str, e);
            } catch (IOException e2) {
                // The SyncException thrown for a non-2xx status is also an IOException, so it is
                // caught here and rethrown wrapped, with the status message as its cause.
                throw new SyncException("Problem reading remote response for " + str, e2);
            }
        }
        ContentResolver contentResolver = this.resolver;
        try {
            // parseOperations receives every array in url order, together with the resolver.
            Iterator<ContentOperation> it = callback.parseOperations(responses, contentResolver).iterator();
            while (it.hasNext()) {
                ContentOperation next = it.next();
                // Updates and deletes pass a null selection, so they apply to every row the uri
                // matches; a type other than 1, 2 or 3 is skipped.
                if (next.type == 1) {
                    contentResolver.insert(next.uri, next.values);
                } else if (next.type == 2) {
                    contentResolver.update(next.uri, next.values, null, null);
                } else if (next.type == 3) {
                    contentResolver.delete(next.uri, null, null);
                }
            }
        } catch (JSONException e3) {
            throw new SyncException("Problem parsing JSON response", e3);
        } catch (Exception e4) {
            // Any other failure, such as a provider throwing during an insert, leaves as an
            // unchecked RuntimeException rather than a SyncException, and operations applied
            // before it are not undone here.
            throw new RuntimeException("Problem in operation", e4);
        }
    }

    /**
     * Posts the payload as JSON to url. A non-2xx status or a read failure becomes SyncException.
     * The reply is only parsed as a JSON array; its content is not used.
     */
    public final void uploadList(String url, String payload) throws SyncException {
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            // RequestBody.create encodes the payload in the UTF-8 charset named by
            // JSON_MEDIA_TYPE.
            requestBuilder.method("POST", RequestBody.create(JSON_MEDIA_TYPE, payload));
            Response response = this.client.newCall(requestBuilder.build()).execute();
            if (!(response.code() >= 200 && response.code() <= 299)) {
                StringBuilder sb2 = new StringBuilder("Unexpected code ");
                sb2.append(response);
                response.close();
                // Caught by the IOException handler below and rethrown as SyncException.
                throw new IOException(sb2.toString());
            }
            ResponseBody body = response.body();
            // Decoded with the content type's charset (UTF-8 by default); the source is closed
            // even when decoding fails.
            String result = body.string();
            new JSONArray(result);
        } catch (JSONException e) {
            // a reply that is not a JSON array is ignored
        } catch (IOException e2) {
            // Reached both for the non-2xx IOException built above and for failures from execute
            // or string().
            throw new SyncException("Problem reading remote response for updating Shopping List data payload!", e2);
        }
    }
}
