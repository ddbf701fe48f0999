/*
 * Sends every API request through one lazily built OkHttpClient and turns the JSON answer into
 * callback calls. post serializes a parameter map and upload builds a multipart body. Both go
 * through newRequest, which adds the token and clientInfo headers, and through execute, which
 * enqueues the call asynchronously. On an OkHttp thread, answer parses code, msg and data, decides
 * between success and failure, and hands the outcome to the main looper, so callbacks never run on
 * the network thread. initApi sets the context used for clientInfo; without it the context comes
 * from AppMaster.
 */
package com.dalvevio.api.http;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvevio.api.ApiCallBack;
import com.dalvevio.library.interfaces.ProgressListener;
import com.dalvevio.library.module.AppMaster;
import com.dalvevio.library.util.ConstantUtil;
import com.dalvevio.login.DalvevioLogin;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * HTTP client of the app: every call is POST {API_BASE_URL}api/<path> with a JSON body and the
 * token / clientInfo headers; answers reach the ApiCallBack on the main thread.
 */
public class DalvevioApi {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Volatile for the double-checked locking in getInstance; without it another thread could see
     * a partly built instance.
     */
    private static volatile DalvevioApi mInstance;

    private final Gson gson = new Gson();
    /**
     * Built once by client() and shared by all calls, so they reuse one connection pool and
     * dispatcher.
     */
    private OkHttpClient client;
    /**
     * Set by initApi; while it is null, newRequest takes the context from AppMaster.
     */
    private Context context;

    public static DalvevioApi getInstance() {
        if (mInstance == null) {
            synchronized (DalvevioApi.class) {
                if (mInstance == null) {
                    mInstance = new DalvevioApi();
                }
            }
        }
        return mInstance;
    }

    public void initApi(Application application) {
        context = application;
        // Builds the client at once; later calls to client() return the same instance.
        client();
    }

    /**
     * Synchronized so that concurrent first callers build only one client.
     */
    private synchronized OkHttpClient client() {
        if (client == null) {
            // The timeouts apply per operation. An expiry ends in onFailure and is reported
            // through apiFailed with the exception text.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Request parameters from key, value pairs.
     */
    public static Map<String, Object> params(Object... keyValues) {
        // LinkedHashMap keeps the pairs in the order given, so the JSON body lists keys as passed.
        // A repeated key keeps its first position but takes the last value.
        Map<String, Object> map = new LinkedHashMap<>();
        // An unpaired trailing key is dropped: params("a", 1, "b") gives {a=1}. A key that is not
        // a String throws ClassCastException.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public void post(String path, Map<String, Object> params, ApiCallBack callBack) {
        // Gson writes the map as a JSON object and leaves out null values by default, so
        // params("code", null) sends {}.
        execute(newRequest(path).post(RequestBody.create(JSON_TYPE, gson.toJson(params))).build(), callBack);
    }

    /**
     * Sends the file as the multipart part "file", reporting the share sent (0..1) on the main thread.
     */
    public void upload(String path, File file, ProgressListener listener, ApiCallBack callBack) {
        // The type is guessed from the file name's extension only; an unknown extension falls back
        // to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody fileBody = RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file);
        // The single form part is named "file" and carries the file name. Its body is wrapped in
        // ProgressBody so the bytes are counted as OkHttp writes them.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), new ProgressBody(fileBody, listener))
                .build();
        execute(newRequest(path).post(body).build(), callBack);
    }

    private Request.Builder newRequest(String path) {
        Context ctx = context != null ? context : AppMaster.getInstance().getAppContext();
        // Without a login the token header is sent as an empty value, because OkHttp rejects null
        // header values.
        String token = DalvevioLogin.getToken();
        // clientInfo is the ViiDeviceInfo map as JSON, passed through ascii because OkHttp rejects
        // non-ASCII header values. It is built anew for every request, so it carries the current
        // location.
        return new Request.Builder()
                .url(ConstantUtil.API_BASE_URL + "api/" + path)
                .header("token", token == null ? "" : token)
                .header("clientInfo", ascii(gson.toJson(ViiDeviceInfo.getClientInfo(ctx))));
    }

    private void execute(Request request, final ApiCallBack callBack) {
        // enqueue returns at once and runs the call on OkHttp's dispatcher threads; both methods
        // below run there, never on the main thread.
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancellations end here. Some exceptions have no
                // message, so toString supplies at least the class name.
                failed(callBack, e.getMessage() != null ? e.getMessage() : e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                // try-with-resources closes the body even when reading fails, which releases the
                // connection. string() reads the whole body into memory.
                try (ResponseBody body = response.body()) {
                    // A missing body becomes empty text, which answer then fails to parse and
                    // reports as a failure.
                    text = body == null ? "" : body.string();
                } catch (IOException e) {
                    failed(callBack, e.getMessage() != null ? e.getMessage() : e.toString());
                    return;
                }
                // A non-2xx status is not yet a failure: a 500 answer with a JSON body is still
                // read by answer.
                answer(callBack, response.code(), text);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void answer(final ApiCallBack callBack, int httpCode, String text) {
        // Without a callback there is no one to tell, so parsing is skipped.
        if (callBack == null) {
            return;
        }
        // Raw type, because the data type is only found at runtime by dataType.
        final ViiApiResponse response = new ViiApiResponse();
        response.original = text;
        try {
            // Any body that is not a JSON object, such as an HTML error page or empty text, throws
            // here and is reported from the catch below.
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            // A body without "code" takes the HTTP status as its code. {"data":1} with status 200
            // therefore gets code 200 and fails below.
            response.code = json.has("code") ? json.get("code").getAsInt() : httpCode;
            JsonElement msg = json.get("msg");
            // msg may be missing or JSON null. getAsString also accepts numbers and booleans, but
            // an object or array throws and counts as a parse failure.
            response.msg = msg == null || msg.isJsonNull() ? null : msg.getAsString();
            // Code 0 on a non-2xx status becomes a failure: {"code":0} with status 502 gets code
            // 502.
            if (response.code == 0 && (httpCode < 200 || httpCode > 299)) {
                response.code = httpCode;
            }
            if (response.code != 0) {
                // Shows the server's msg when present, otherwise a generic text with the code,
                // such as 请求失败(502).
                failed(callBack, response.msg != null ? response.msg : "请求失败(" + response.code + ")");
                return;
            }
            JsonElement data = json.get("data");
            // Gson converts data to the callback's declared type. A missing or null data still
            // counts as success with data null, so callers must check it.
            response.data = data == null || data.isJsonNull() ? null : gson.fromJson(data, dataType(callBack));
        } catch (RuntimeException e) {
            // Also catches a non-numeric "code" and Gson errors on data. On a 2xx status this
            // reads 数据解析失败, otherwise 服务器错误(status), for example 服务器错误(500) for an HTML error
            // page.
            failed(callBack, httpCode >= 200 && httpCode <= 299 ? "数据解析失败" : "服务器错误(" + httpCode + ")");
            return;
        }
        // The response is complete before it is posted, and nothing touches it afterwards, so the
        // main thread reads settled values.
        new Handler(Looper.getMainLooper()).post(() -> callBack.apiSuccess(response));
    }

    @SuppressWarnings("unchecked")
    private static void failed(final ApiCallBack callBack, final String msg) {
        if (callBack != null) {
            new Handler(Looper.getMainLooper()).post(() -> callBack.apiFailed(msg));
        }
    }

    /**
     * The type argument of the callback's ApiCallBack interface; Object (parsed JSON) when raw.
     */
    private static Type dataType(ApiCallBack callBack) {
        // Walks from the callback's own class up its superclasses, so an anonymous new
        // ApiCallBack<LoginModel>() works, and so does a subclass of a class that implements
        // ApiCallBack<X>. Interfaces that merely extend ApiCallBack are not searched.
        for (Class<?> c = callBack.getClass(); c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ApiCallBack.class) {
                    Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    // A type variable or wildcard, such as T inside a generic helper class, cannot
                    // be resolved here. It falls back to Object, which Gson parses into maps,
                    // lists, strings, Double numbers and booleans.
                    if (arg instanceof Class || arg instanceof ParameterizedType || arg instanceof GenericArrayType) {
                        return arg;
                    }
                    return Object.class;
                }
            }
        }
        // Lambdas and raw implementations carry no type argument, so their data also arrives as
        // plain JSON values.
        return Object.class;
    }

    /**
     * Header values must be ASCII: other characters of the JSON are written as \\uXXXX escapes.
     */
    private static String ascii(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            if (ch > 0x7e) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Wraps a request body, counts the bytes OkHttp writes through it, and posts each new whole
     * percent to the listener on the main looper.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final ProgressListener listener;

        ProgressBody(RequestBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            // Passing the wrapped length through keeps the part's length exact. A value of -1
            // means unknown and makes progress report 100 at once.
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Each writeTo call builds a fresh counting sink, so a repeated write starts again
            // from 0%.
            final long total = contentLength();
            final Handler handler = new Handler(Looper.getMainLooper());
            // The buffer sits in front of the counter, so counts grow in the chunks the buffer
            // emits rather than per read of the file.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                int reported = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Integer percent of the bytes written: 5,000 of 20,000 bytes gives 25. An
                    // unknown or zero length reports 100.
                    int percent = total > 0 ? (int) (written * 100 / total) : 100;
                    // Posts only changed percents, and written only grows, so one upload sends at
                    // most 101 updates however many chunks pass.
                    if (listener != null && percent != reported) {
                        reported = percent;
                        final float progress = percent / 100f;
                        handler.post(() -> listener.onProgressUpdate(progress));
                    }
                }
            });
            body.writeTo(counting);
            // Pushes the last buffered bytes through the counter into the real sink; without it
            // the tail of the file would be neither written nor counted.
            counting.flush();
        }
    }
}
