package app.sync;

import android.content.ContentResolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

import com.ixtavel.android.shoppinglist.sync.ResponseCallback;

import app.sync.ContentQueries.SyncException;
import t6.b0_2;
import t6.s_2;
import t6.t_2;
import t6.v_2;
import t6.w;
import t6.y;
import t6.z_2;

public final class RemoteSyncClient {
    public static final s_2 JSON_MEDIA_TYPE;
    public final t_2 client;
    public final ContentResolver resolver;

    static {
        s_2 mediaType = null;
        try {
            mediaType = s_2.a("application/json; charset=utf-8");
        } catch (IllegalArgumentException unused) {
        }
        JSON_MEDIA_TYPE = mediaType;
    }

    public RemoteSyncClient(t_2 httpClient, ContentResolver contentResolver) {
        this.client = httpClient;
        this.resolver = contentResolver;
    }

    /**
     * Fetches every URL first, one JSONArray per URL in order. Operations are applied only after
     * all fetches succeed, so a failure on any URL leaves the resolver untouched.
     */
    public final void syncAll(String[] urls, ResponseCallback callback) throws SyncException {
        boolean expectedResponse;
        new ArrayList<>();
        ArrayList<JSONArray> responses = new ArrayList<>();
        for (String str : urls) {
            try {
                w.a_2 requestBuilder = new w.a_2();
                requestBuilder.d(str);
                z_2 response = v_2.b(this.client, requestBuilder.a(), false).a();
                // Any status outside 200..299 aborts the whole sync, with the response text in the
                // message.
                if (response.k < 200 || response.k > 299) {
                    expectedResponse = false;
                } else {
                    expectedResponse = true;
                }
                if (!expectedResponse) {
                    StringBuilder sb = new StringBuilder("Unexpected server response ");
                    sb.append(response.toString());
                    throw new SyncException(sb.toString());
                }
                b0_2 body = response.o;
                // reuse the body's reader when one was already opened
                b0_2.a_2 bodyReader = body.i;
                if (bodyReader == null) {
                    d7.f_2 source = body.d();
                    s_2 contentType = body.b();
                    // The charset falls back to u6.b_2.i when the content type is absent, names no
                    // charset, or names one Charset.forName rejects.
                    Charset charset = u6.b_2.i;
                    if (contentType != null) {
                        try {
                            String charsetName = contentType.b;
                            if (charsetName != null) {
                                charset = Charset.forName(charsetName);
                            }
                        } catch (IllegalArgumentException unused) {
                        }
                    }
                    bodyReader = new b0_2.a_2(source, charset);
                    body.i = bodyReader;
                }
                BufferedReader reader = new BufferedReader(bodyReader);
                StringBuilder sb2 = new StringBuilder();
                while (true) {
                    // Line breaks are dropped when joining. JSON only allows them as whitespace
                    // between tokens, so parsing is unaffected.
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb2.append(line);
                }
                reader.close();
                // Each response must be a top-level JSON array. An object or an empty body raises
                // JSONException, which is reported as malformed for that URL.
                responses.add(new JSONArray(sb2.toString()));
            } catch (JSONException e) {
                throw new SyncException(j.f_2.a("Malformed response for ", str), e);
            } catch (IOException e2) {
                throw new SyncException(j.f_2.a("Problem reading remote response for ", str), e2);
            }
        }
        ContentResolver contentResolver = this.resolver;
        try {
            // Operations run in the order the callback returns them, and types other than 1, 2 and
            // 3 are skipped. Update and delete pass no selection, so they act on whatever the URI
            // addresses.
            Iterator<ContentOperation> it = callback.parseOperations(responses, contentResolver).iterator();
            while (it.hasNext()) {
                ContentOperation next = it.next();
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
            throw new RuntimeException("Problem in operation", e4);
        }
    }

    /**
     * Posts the payload as JSON. A non-2xx status or a read failure becomes SyncException. The
     * reply is only parsed as a JSON array; its content is not used.
     */
    public final void uploadList(String payload) throws SyncException {
        try {
            w.a_2 requestBuilder = new w.a_2();
            requestBuilder.d("https://www.sync.example/S/SendSLColV1");
            requestBuilder.b("POST", y.a(JSON_MEDIA_TYPE, payload));
            z_2 response = v_2.b(this.client, requestBuilder.a(), false).a();
            if (!(response.k >= 200 && response.k <= 299)) {
                StringBuilder sb2 = new StringBuilder("Unexpected code ");
                sb2.append(response);
                // This IOException is caught below and wrapped, so callers see SyncException.
                throw new IOException(sb2.toString());
            }
            b0_2 body = response.o;
            d7.f_2 source = body.d();
            String result;
            try {
                s_2 contentType = body.b();
                Charset charset = u6.b_2.i;
                if (contentType != null) {
                    try {
                        String charsetName = contentType.b;
                        if (charsetName != null) {
                            charset = Charset.forName(charsetName);
                        }
                    } catch (IllegalArgumentException unused) {
                    }
                }
                result = source.P(u6.b_2.b(source, charset));
            } finally {
                // The source is closed even when decoding fails.
                u6.b_2.e(source);
            }
            new JSONArray(result);
        } catch (JSONException e) {
            // a reply that is not a JSON array is ignored
        } catch (IOException e2) {
            throw new SyncException("Problem reading remote response for updating Shopping List data payload!", e2);
        }
    }
}
