/*
 * Loads server data for each RequestType through three layers: an in-memory map, a copy saved
 * through ContentUtils under the type's enum name, and an OkHttp network call. The public
 * request() answers from the memory map when a fresh entry exists. Otherwise CheckLocalDataAsync
 * reads the saved copy on a background thread and either parses it or falls through to the private
 * request(), which enqueues the HTTP call. Network results go through CustomCallbackHandler into
 * ParseAndSaveAsync, which parses, saves and caches them before calling the listener on the main
 * thread. The listener can be called twice for one request when stale saved data is shown before
 * the network answer, and a null result signals failure.
 */
package com.normelix.android.manager;

import android.app.Activity;
import android.content.Context;

import com.normelix.android.data.BaseResponseData;
import com.normelix.android.data.ServerData;
import com.normelix.android.parser.ParserFactory;
import com.normelix.android.utils.CommonUtils;
import com.normelix.android.utils.ContentUtils;
import com.normelix.android.utils.DateUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class DataAsyncManager {

    /**
     * Types with this expire time skip both caches on read and are not saved after a network
     * answer, because isSave is false for them.
     */
    private static final int EXPIRE_NOT_CHECK = 0;
    /**
     * Expire time -1 keeps data valid until the calendar date changes.
     */
    private static final int EXPIRE_SAME_DAY = -1;
    /**
     * One hour in milliseconds, 3,600,000; checkExpire adds it to the save time.
     */
    private static final int EXPIRE_ONE_HOUR = 60 * 60 * 1000;

    public enum Method {
        POST,
        GET
    }

    /**
     * Each constant bundles how to fetch one endpoint: the HTTP method, an expire rule in
     * milliseconds or one of the EXPIRE_ markers, whether expired saved data is delivered before
     * reloading, whether parsed results go into the memory map, and the URL.
     */
    public enum RequestType {
        /**
         * Fetched by GET, fresh for one hour, shown from stale storage while reloading, and kept
         * in the memory map.
         */
        VERSION(Method.GET, EXPIRE_ONE_HOUR, true, true, "https://tablet-service.example/tablet/version.check.php");

        private final Method method;
        private final long expireTime;
        private final boolean showBeforeLoad;
        private final boolean useCache;
        private final String linkUrl;

        RequestType(Method method, long expireTime, boolean showBeforeLoad, boolean useCache, String linkUrl) {
            this.method = method;
            this.expireTime = expireTime;
            this.showBeforeLoad = showBeforeLoad;
            this.useCache = useCache;
            this.linkUrl = linkUrl;
        }
    }

    /**
     * Receives the parsed result or null, and must cope with a second call when showBeforeLoad
     * delivers stale data first.
     */
    public interface DataAsyncListener {
        void onDataResult(BaseResponseData responseData);
    }

    /* OkHttp Async Client */
    private static OkHttpClient mOkHttpClient = null;


    /**
     * Keyed by request type, so each type holds only its latest parsed result; ParseAndSaveAsync
     * writes to it from background threads and request() reads it on the caller's thread.
     */
    private static Map<RequestType, BaseResponseData> cacheData = null;

    // private constructor
    private DataAsyncManager() {}

    /**
     * httpClient 생성
     */
    private static OkHttpClient getAsyncHttpClient() {
        // Built lazily and then reused for both async and sync requests, so the calls share one
        // client; each timeout is 10 seconds.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }

        return mOkHttpClient;
    }

    /**
     * cache data
     */
    private static synchronized Map<RequestType, BaseResponseData> getCacheData() {
        // The method is synchronized so two first callers cannot create two maps; after that the
        // ConcurrentHashMap handles concurrent get and put.
        if (cacheData == null) {
            cacheData = new ConcurrentHashMap<>();
        }

        return cacheData;
    }

    /**
     * Plain load with no parameters and with the caches allowed.
     */
    public static void request(Activity activity, RequestType requestType, DataAsyncListener dataAsyncListener) {
        request(activity, requestType, null, false, dataAsyncListener);
    }

    /**
     * isFirst forces a network load, but the result is still saved and cached as usual, because
     * saving depends only on expireTime. Otherwise the checks run in order: memory map, then saved
     * copy, then network.
     */
    public static void request(Activity activity, RequestType requestType, RequestBody params, boolean isFirst, DataAsyncListener dataAsyncListener) {
        //1. Skip caches when forced or expire is not checked
        if (isFirst || requestType.expireTime == EXPIRE_NOT_CHECK) {
            request(activity, requestType, params, null, dataAsyncListener);
            return;
        }

        //2. Check Memory Cache
        if (requestType.useCache) {
            BaseResponseData responseData = getCacheData().get(requestType);

            //3. Memory Cache exists
            if (responseData != null) {
                // A memory entry is served only while checkExpire reports it fresh; an expired
                // entry falls through to the saved-copy check rather than straight to the network.
                if (!checkExpire(requestType, responseData.getDataSaveTime())) {
                    //4. Memory Cache is not expired
                    if (dataAsyncListener != null) {
                        CommonUtils.debug("########## requestCache :: %s", requestType.name());
                        dataAsyncListener.onDataResult(responseData);
                    }

                    return;
                }
            }
        }

        //5. Check local saved data
        CommonUtils.debug("########## requestLocal :: %s", requestType.name());
        // Runs the storage lookup off the main thread; any network call is started later from its
        // onPostExecute.
        new CheckLocalDataAsync(activity, requestType, params, dataAsyncListener).execute();
    }

    //6. Create Request Data
    private static void request(Activity activity, RequestType requestType, RequestBody params, ServerData existData, DataAsyncListener dataAsyncListener) {
        // existData is the expired saved copy, if any, and the callback falls back to it when the
        // network fails. A null type, or a URL that CommonUtils.checkLinkable rejects, ends the
        // request with a null result.
        if (requestType == null) {
            if (dataAsyncListener != null) {
                dataAsyncListener.onDataResult(null);
            }
            return;
        }

        //7. Save Server data when success
        boolean isSave = requestType.expireTime != EXPIRE_NOT_CHECK;

        //check wrong url
        if (!CommonUtils.checkLinkable(requestType.linkUrl)) {
            if (dataAsyncListener != null) {
                dataAsyncListener.onDataResult(null);
            }
            return;
        }

        CommonUtils.debug("########## request :: %s", requestType.linkUrl);
        if (params != null) {
            CommonUtils.debug("########## params :: %s", convertRequestBodyToString(params));
        }

        // With no parameters the plain URL is fetched by GET, whatever the type's method. For a
        // GET with parameters the body is written out as text and appended after "?", so a form
        // body a=1&b=2 gives linkUrl?a=1&b=2.
        Request.Builder builder = new Request.Builder();

        //No params
        //use url
        if (params == null) {
            builder.url(requestType.linkUrl);
        } else if (requestType.method == Method.POST) {
            //POST Method
            //use url, post
            builder.url(requestType.linkUrl);
            builder.post(params);
        } else {
            //GET Method with GET param data type
            //use url
            builder.url(requestType.linkUrl + "?" + convertRequestBodyToString(params));
        }

        //8. Create Request With parameters
        Request request = builder.build();

        //9. Create Request, execute
        getAsyncHttpClient().newCall(request).enqueue(new CustomCallbackHandler(activity, requestType, params, existData, isSave, dataAsyncListener));
    }

    /**
     * Blocking variant for a caller's own background thread; it does not touch either cache.
     */
    public static byte[] requestSync(String url) {
        return requestSync(url, null);
    }

    /**
     * Any non-null params make this a POST. At most two attempts are made. The first attempt whose
     * body can be read is returned whatever its HTTP status, and null comes back after two
     * failures.
     */
    public static byte[] requestSync(String url, RequestBody params) {
        CommonUtils.debug("### URL :: %s", url);

        Request.Builder builder = new Request.Builder().url(url);

        if (params != null) {
            builder.post(params);
            CommonUtils.debug("### Param :: %s", convertRequestBodyToString(params));
        }

        int r = 0;
        while (r < 2) {
            byte[] dataBytes = null;

            // try-with-resources closes the response, which releases the connection even when
            // reading the body throws.
            try (Response response = getAsyncHttpClient().newCall(builder.build()).execute()) {
                dataBytes = response.body().bytes();
            } catch (Exception e) {
                CommonUtils.debug(e);
            }

            if (dataBytes != null) {
                return dataBytes;
            }

            r++;
        }

        return null;
    }

    /**
     * Writes the body into an in-memory okio Buffer and reads it back as UTF-8; returns null if
     * writing fails.
     */
    private static String convertRequestBodyToString(RequestBody body) {
        String result = null;

        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            result = buffer.readUtf8();
        } catch (Exception e) {
            CommonUtils.debug(e);
        }

        return result;
    }


    /* Task for loading locally saved data */
    private static class CheckLocalDataAsync extends ThreadTask<Void, ServerData> {
        /**
         * Held weakly so the pending lookup does not keep the activity alive; get() may return
         * null later, and that value is passed on as it is.
         */
        private final WeakReference<Activity> mActivity;
        private final RequestType mReqType;
        private final RequestBody mReqParams;
        private final DataAsyncListener mDataAsyncListener;

        CheckLocalDataAsync(Activity activity, RequestType reqType, RequestBody reqParams, DataAsyncListener dataAsyncListener) {
            this.mActivity = new WeakReference<>(activity);
            this.mReqType = reqType;
            this.mReqParams = reqParams;
            this.mDataAsyncListener = dataAsyncListener;
        }

        /**
         * request() already sends EXPIRE_NOT_CHECK types straight to the network, so this early
         * return only matters for other callers. A null return, from here or from an empty store,
         * reaches onPostExecute as null through ThreadTask's error path.
         */
        @Override
        protected ServerData doInBackground(Void arg) {
            //1. Check Local saved item
            if (mReqType == null || mReqType.expireTime == EXPIRE_NOT_CHECK) {
                //2. No local saved item to check
                cancel();
                return null;
            }
            //2. Get local saved item
            return ContentUtils.getSource(mActivity.get(), mReqType.name());

        }

        @Override
        protected void onPostExecute(ServerData existData) {
            // Three outcomes. With nothing saved, a plain network request runs. An expired copy
            // leads to a network request that carries the copy as a fallback, optionally after
            // delivering it first. A fresh copy is parsed and delivered without being saved again,
            // since it came from storage.
            if (existData == null) {
                //3-1. Local Saved item is null
                //4-1. Request create with not exist saved item
                request(mActivity.get(), mReqType, mReqParams, null, mDataAsyncListener);
            } else {
                //3-2. Local Saved item exist
                //4-2. Check expire
                if (checkExpire(mReqType, existData.getTime())) {
                    //5-1. Expired
                    if (mReqType.showBeforeLoad && mDataAsyncListener != null) {
                        //6-1. Need show before callback
                        BaseResponseData responseData = parseData(mReqType, existData.getSource());
                        // A copy that fails to parse is not delivered early, but it is still
                        // passed to request() as the failure fallback.
                        if (responseData != null) {
                            //7-1. Sending callback
                            mDataAsyncListener.onDataResult(responseData);
                        }
                    }
                    //8-1. Create request EXPIRE Request data
                    request(mActivity.get(), mReqType, mReqParams, existData, mDataAsyncListener);
                } else {
                    //5-2. Not Expired
                    //6-2. Parse saved data, return callback
                    new ParseAndSaveAsync(mActivity.get(), mReqType, mReqParams, existData, false, mDataAsyncListener).execute();
                }
            }
        }
    }

    /**
     * OkHttp calls these methods on its own thread; results reach the listener on the main thread
     * either through runOnUiThread or through ParseAndSaveAsync.
     */
    private static class CustomCallbackHandler implements Callback {

        private final Activity mActivity;
        private final RequestType mReqType;
        private final RequestBody mReqParams;
        private final ServerData mExistData;
        private final boolean mIsSave;
        private final DataAsyncListener mDataAsyncListener;

        CustomCallbackHandler(Activity activity, RequestType reqType, RequestBody reqParams, ServerData existData, boolean isSave, DataAsyncListener dataAsyncListener) {
            this.mActivity = activity;
            this.mReqType = reqType;
            this.mReqParams = reqParams;
            this.mExistData = existData;
            this.mIsSave = isSave;
            this.mDataAsyncListener = dataAsyncListener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            CommonUtils.debug("########## onFailure :: %s", e.toString());

            //10-1. Error
            // exist item exist
            if (mExistData == null) {
                // With no saved fallback the listener gets null. Otherwise the expired copy is
                // parsed and delivered unsaved, and with useCache it goes back into the memory map
                // under its old save time, so it still counts as expired on the next request.
                if (mDataAsyncListener != null) {
                    mActivity.runOnUiThread(() -> mDataAsyncListener.onDataResult(null));
                }
            } else {
                //11-1. Create Parse Thread
                new ParseAndSaveAsync(mActivity, mReqType, mReqParams, mExistData, false, mDataAsyncListener).execute();
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read whatever the status code, so an error page is parsed like any other
            // answer and only a failed parse yields null.
            byte[] bytes = response.body().bytes();
            //10-2. Success callback & current server data
            CommonUtils.debug("########## onSuccess [%s] :: %s", response.code(), new String(bytes, 0, Math.min(bytes.length, 120)));

            ServerData serverData = new ServerData();
            // new String(bytes) decodes with the platform default charset. No time is set on this
            // object, and ParseAndSaveAsync stamps the cache entry with the current time when
            // getTime() returns 0.
            serverData.setSource(new String(bytes));

            //11-2. Create Parse Thread
            new ParseAndSaveAsync(mActivity, mReqType, mReqParams, serverData, mIsSave, mDataAsyncListener).execute();
        }
    }

    private static class ParseAndSaveAsync extends ThreadTask<Void, BaseResponseData> {
        /**
         * Held weakly so the task does not keep the activity alive while parsing.
         */
        private final WeakReference<Context> mContext;
        private final RequestType mReqType;
        private RequestBody mParams;
        private final ServerData mServerData;
        private final boolean mSave;
        private final DataAsyncListener mDataAsyncListener;

        ParseAndSaveAsync(Context context, RequestType reqType, RequestBody params, ServerData serverData, boolean save, DataAsyncListener dataAsyncListener) {
            this.mContext = new WeakReference<>(context);
            this.mReqType = reqType;
            this.mParams = params;
            this.mServerData = serverData;
            this.mSave = save;
            this.mDataAsyncListener = dataAsyncListener;
        }

        @Override
        protected BaseResponseData doInBackground(Void arg) {
            //12. Check server data is exist
            if (mServerData == null) return null;

            //13. Parse
            BaseResponseData parseData = parseData(mReqType, mServerData.getSource());

            // Only a successful parse is saved or cached, so a bad answer does not replace stored
            // data. A null parse result reaches onPostExecute as null through ThreadTask.
            if (parseData != null) {
                //14. Save local data if success parse
                if (mSave) {
                    // Stored under the enum name, the same key that CheckLocalDataAsync reads
                    // back.
                    ContentUtils.insertSource(mContext.get(), mReqType.name(), mServerData.getSource());
                }

                // A copy read from storage keeps its stored time, so its age carries over into the
                // memory map; a time of 0 is replaced by the current time.
                if (mReqType.useCache) {
                    //15. Save memory cache
                    parseData.setDataSaveTime(mServerData.getTime() == 0 ? System.currentTimeMillis() : mServerData.getTime());
                    getCacheData().put(mReqType, parseData);
                }
            }

            return parseData;
        }

        @Override
        protected void onPostExecute(BaseResponseData parseData) {
            //16. Sending callback
            if (mDataAsyncListener != null) {
                // Runs on the main thread; parseData is null when parsing failed or no server data
                // was given.
                mDataAsyncListener.onDataResult(parseData);
            }
        }
    }

    /**
     * check Data Expire
     *
     * @param saveTime System.currentTimeMillis()
     * @return true(Expired) / false(Not expire)
     */
    private static boolean checkExpire(RequestType reqType, long saveTime) {
        // A zero save time counts as expired. Otherwise, with EXPIRE_ONE_HOUR, data saved at time
        // t stays fresh through t + 3,600,000 ms and expires one millisecond later.
        if (saveTime == 0) return true;
        // EXPIRE_SAME_DAY ignores elapsed time and asks DateUtils.checkSameDate whether the date
        // has changed, so data saved just before midnight expires minutes later.
        if (reqType.expireTime == EXPIRE_SAME_DAY) {
            //00시 지났는지
            return !DateUtils.checkSameDate(System.currentTimeMillis(), saveTime);
        }
        //expire 시간이 지났는지
        return !(System.currentTimeMillis() <= (saveTime + reqType.expireTime));
    }

    //Parsing
    private static BaseResponseData parseData(RequestType reqType, String source) {
        // Missing or blank text yields null before any parser runs; parser exceptions are logged
        // and also yield null, so callers see a single failure signal.
        if (reqType == null || source == null || source.trim().isEmpty()) return null;

        BaseResponseData resultData = null;

        try {
            // Only VERSION has a parser; any other type would parse to null.
            if (reqType == RequestType.VERSION) {
                resultData = ParserFactory.getConfigParser().parseVersion(source);
            }
        } catch (Exception e) {
            CommonUtils.debug(e);
        }

        return resultData;
    }
}
