/*
 * Resolves what a live stream needs by chaining asynchronous Retrofit calls in stages: proxy-type
 * check, HLS session, stream list, then advert config. Each stage polls its own queue of URLs, and
 * on a bad response or a failure it moves to the next URL of the same stage. When its queue runs
 * out, the proxy stage goes on to the session stage, the session stage goes on with a null
 * session, and the advert stage goes on with a null advert. The stream-list stage instead ends the
 * request with API1NW. The final pieces are mapped into a LiveStreamInfo for the listener. Queues
 * are polled and never refilled, so a later request on the same provider sees only the URLs left
 * over.
 */
package ru.welsavia.channelone.tv1player.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.channelone.tv1player.api.model.AdvertStream;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession;
import ru.welsavia.channelone.tv1player.api.model.ProxyTypeItem;
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import ru.welsavia.channelone.tv1player.player.model.mapper.LiveInfoStreamMapper;
import ru.welsavia.channelone.tv1player.util.CollectionUtils;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class LiveStreamInfoProvider {

    /**
     * onComplete or onError ends a request. onSecondaryApiError and onAdsConfigFetchError report a
     * failed fallback step and may fire several times before the end.
     */
    public interface LiveStreamPlaylistListener {
        void onComplete(final LiveStreamInfo liveStreamInfo);

        void onError(ErrorCodeType errorCode);

        void onSecondaryApiError(String errorText, String url);

        void onAdsConfigFetchError(String url);
    }

    private final LiveStreamApi liveStreamApi;
    private final LiveStreamApiDataSource liveStreamApiDataSource;
    private final ProxyTypeApi proxyTypeApi;
    private final Queue<String> streamApiUrlsQueue;
    private final Queue<String> apiHlsUrlsQueue;
    private final Queue<String> apiAdUrlsQueue;
    private final Queue<String> proxyTypeQueue;
    /**
     * Replaced on every requestLiveStreamInfo call, and every callback reports to whichever
     * listener is current.
     */
    private LiveStreamPlaylistListener listener;
    /**
     * Each call is added before enqueue and removed in both of its callbacks, so cancelActiveCall
     * reaches only calls still pending.
     */
    private List<Call> activeCalls = new ArrayList<>();

    public LiveStreamInfoProvider(final Retrofit retrofit, final LiveStreamApiDataSource liveStreamApiDataSource) {
        liveStreamApi = retrofit.create(LiveStreamApi.class);
        proxyTypeApi = retrofit.create(ProxyTypeApi.class);
        this.liveStreamApiDataSource = liveStreamApiDataSource;
        // Every queue is built once, from the data source's single URL and its URL list, through
        // CollectionUtils.createValidQueue.
        proxyTypeQueue = CollectionUtils.createValidQueue(liveStreamApiDataSource.getProxyTypeUrls());
        streamApiUrlsQueue = CollectionUtils.createValidQueue(liveStreamApiDataSource.getApiUrl(), liveStreamApiDataSource.getApiUrls());
        apiHlsUrlsQueue = CollectionUtils.createValidQueue(liveStreamApiDataSource.getApiHlsUrl(), liveStreamApiDataSource.getApiHlsUrls());
        apiAdUrlsQueue = CollectionUtils.createValidQueue(liveStreamApiDataSource.getApiAdUrl(), liveStreamApiDataSource.getApiAdUrls());
    }

    /**
     * The stream-list stage is the only one that cannot be skipped, so with no stream URL the
     * request fails at once with API1UN and makes no network call.
     */
    public void requestLiveStreamInfo(final LiveStreamPlaylistListener listener) {
        this.listener = listener;
        if (streamApiUrlsQueue.isEmpty()) {
            listener.onError(ErrorCodeType.API1UN);
        } else {
            tryProcessNextProxyTypeItem();
        }
    }

    /**
     * Cancelling a Retrofit call makes its onFailure run with isCanceled true. Each callback
     * checks for that and stops without trying another URL or telling the listener.
     */
    public void cancelActiveCall() {
        for (Call call : activeCalls) {
            call.cancel();
        }
        activeCalls.clear();
    }

    /**
     * Stream resolution always begins with the HLS session stage, whatever the proxy stage did.
     */
    private void processStream() {
        getNextUrlSessionAndProcess();
    }

    /**
     * session and advertStream may be null when their stages ran out of URLs. A
     * StreamFormatInfoException, which is an IllegalArgumentException here, supplies its own error
     * code, and any other IllegalArgumentException becomes LS.
     */
    private void processFinalResult(final LiveStreamSession liveStreamSession,
                                    final LiveStreamList liveStreamList,
                                    final AdvertStream advertStream) {
        try {
            final LiveStreamInfo liveStreamInfo = LiveInfoStreamMapper
                    .map(liveStreamApiDataSource.getApiFormat(), liveStreamSession, liveStreamList, advertStream);
            listener.onComplete(liveStreamInfo);
        } catch (IllegalArgumentException e) {
            if (e instanceof StreamFormatInfoException) {
                listener.onError(((StreamFormatInfoException) e).getErrorCodeType());
            } else {
                listener.onError(ErrorCodeType.LS);
            }
        }
    }

    /**
     * A missing session is not fatal: an exhausted queue is reported with an empty URL, and the
     * stream-list stage runs with a null session.
     */
    private void getNextUrlSessionAndProcess() {
        if (apiHlsUrlsQueue.isEmpty()) {
            Loggi.w("HLS_SESSION api error: queue of urls is null or empty");
            listener.onSecondaryApiError("HLS_SESSION api error: queue of urls is null or empty", "");
            getNextLiveStreamAndProcess(null);
        } else {
            final String currentUrl = apiHlsUrlsQueue.poll();
            final Call<LiveStreamSession> liveStreamSessionCall = liveStreamApi.getLiveStreamSession(currentUrl);
            activeCalls.add(liveStreamSessionCall);
            liveStreamSessionCall.enqueue(new Callback<LiveStreamSession>() {
                @Override
                public void onResponse(Call<LiveStreamSession> call, Response<LiveStreamSession> response) {
                    activeCalls.remove(call);
                    // Valid means a successful status, a body and a non-empty session string. A
                    // 200 response whose session is "" counts as a failure, and the next URL is
                    // tried.
                    final boolean isValid = response.isSuccessful() &&
                            response.body() != null &&
                            response.body().getSession() != null &&
                            !response.body().getSession().isEmpty();

                    if (isValid) {
                        final LiveStreamSession liveStreamSession = response.body();
                        getNextLiveStreamAndProcess(liveStreamSession);
                    } else {
                        sendHlsSessionApiError(currentUrl);
                        // This recursion ends when the queue empties, at the latest, because each
                        // attempt polls one URL. Example: two session URLs that both fail give two
                        // GET_HLS_SESSION_ERROR reports, then the empty-queue report, then the
                        // stream-list stage.
                        processNextHlsSessionWhenError();
                    }
                }

                @Override
                public void onFailure(Call<LiveStreamSession> call, Throwable t) {
                    activeCalls.remove(call);
                    // A cancelled call ends the chain here without retrying or notifying.
                    if (call.isCanceled()) {
                        Loggi.w("Active HLS_SESSION call is cancelled. Quit.");
                    } else {
                        sendHlsSessionApiError(currentUrl);
                        processNextHlsSessionWhenError();
                    }
                }
            });
        }
    }

    private void processNextHlsSessionWhenError() {
        getNextUrlSessionAndProcess();
    }

    private void sendHlsSessionApiError(final String currentUrl) {
        Loggi.w("GET_HLS_SESSION_ERROR, url is: " + currentUrl);
        listener.onSecondaryApiError("GET_HLS_SESSION_ERROR", currentUrl);
    }

    ///
    //Get live stream info
    ///
    private void getNextLiveStreamAndProcess(final LiveStreamSession session) {
        // Running out of stream-list URLs is the only exhaustion that ends the request with an
        // error.
        if (streamApiUrlsQueue.isEmpty()) {
            Loggi.e("GET_STREAM_INFO_ERROR: queue of urls is empty");
            listener.onError(ErrorCodeType.API1NW);
        } else {
            final String currentUrl = streamApiUrlsQueue.poll();
            final Call<LiveStreamList> liveStreamCall = liveStreamApi.getStreamList(currentUrl);
            activeCalls.add(liveStreamCall);
            liveStreamCall.enqueue(new Callback<LiveStreamList>() {
                @Override
                public void onResponse(Call<LiveStreamList> call, Response<LiveStreamList> response) {
                    activeCalls.remove(call);
                    final boolean isValid = response.isSuccessful() &&
                            response.body() != null &&
                            response.body().isValid();
                    if (isValid) {
                        final LiveStreamList liveStreamList = response.body();
                        // The session from the earlier stage, possibly null, is carried unchanged
                        // into the advert stage.
                        getNextAdInfoAndProcess(session, liveStreamList);
                    } else {
                        processNextStreamDataWhenError(currentUrl, session);
                    }
                }

                @Override
                public void onFailure(Call<LiveStreamList> call, Throwable t) {
                    activeCalls.remove(call);
                    if (call.isCanceled()) {
                        Loggi.w("Active LIVE_STREAM_SESSION call is cancelled. Quit.");
                    } else {
                        processNextStreamDataWhenError(currentUrl, session);
                    }
                }
            });
        }
    }

    /**
     * Unlike the session and advert stages, a failed stream-list URL is only logged and not
     * reported to the listener.
     */
    private void processNextStreamDataWhenError(final String url, final LiveStreamSession session) {
        Loggi.e("GET_STREAM_INFO_ERROR, url is: " + url);
        getNextLiveStreamAndProcess(session);
    }

    ///
    //Get ad info
    ///
    private void getNextAdInfoAndProcess(final LiveStreamSession session, final LiveStreamList liveStreamList) {
        // Adverts are optional: with no advert URL left, the request still completes with a null
        // advert.
        if (apiAdUrlsQueue.isEmpty()) {
            Loggi.w("AD_INFO_ERROR: queue of urls is empty");
            listener.onSecondaryApiError("AD_INFO_ERROR: queue of urls is empty", "");
            processFinalResult(session, liveStreamList, null);
        } else {
            final String currentUrl = apiAdUrlsQueue.poll();
            final Call<AdvertStream> advertingCall = liveStreamApi.getAdvertisingForLiveSteaming(currentUrl);
            activeCalls.add(advertingCall);
            advertingCall.enqueue(new Callback<AdvertStream>() {
                @Override
                public void onResponse(Call<AdvertStream> call, Response<AdvertStream> response) {
                    activeCalls.remove(call);
                    final boolean isValid = response.isSuccessful() &&
                            response.body() != null &&
                            response.body().isValid();
                    if (isValid) {
                        final AdvertStream advertStream = response.body();
                        processFinalResult(session, liveStreamList, advertStream);
                    } else {
                        // Every rejected advert URL is reported before the next is tried. Example:
                        // with two failing advert URLs the listener gets two onAdsConfigFetchError
                        // calls, then an AD_INFO_ERROR secondary error, then the mapped result
                        // with no advert.
                        listener.onAdsConfigFetchError(currentUrl);
                        getNextAdInfoAndProcess(session, liveStreamList);
                    }
                }

                @Override
                public void onFailure(Call<AdvertStream> call, Throwable t) {
                    activeCalls.remove(call);

                    if (call.isCanceled()) {
                        Loggi.w("Active ADVERT_STREAM_INFO call is cancelled. Quit.");
                    } else {
                        listener.onAdsConfigFetchError(currentUrl);
                        getNextAdInfoAndProcess(session, liveStreamList);
                    }
                }
            });
        }
    }

    private void processProxyType(final String proxyTypeUrl) {
        final Call<ProxyTypeItem> proxyTypeCall = proxyTypeApi.getProxyType(proxyTypeUrl);
        activeCalls.add(proxyTypeCall);
        proxyTypeCall.enqueue(new Callback<ProxyTypeItem>() {
            @Override
            public void onResponse(Call<ProxyTypeItem> call, Response<ProxyTypeItem> response) {
                activeCalls.remove(call);
                final ProxyTypeItem item = response.body();

                // The response counts only if it carries a non-null blockUser flag. A response
                // without the flag is treated like a failed URL.
                final boolean isValid = item != null &&
                                        response.isSuccessful() &&
                                        item.getProxyTypeResult() != null &&
                                        item.getProxyTypeResult().getBlockUser() != null;

                final boolean isBlocked = isValid && item.getProxyTypeResult().getBlockUser();
                if (isValid) {
                    // A blocked user ends the request with PTB, and no session or stream call is
                    // made.
                    if (isBlocked) {
                        listener.onError(ErrorCodeType.PTB);
                    } else {
                        // The first valid unblocked answer moves on to the stream, and any proxy
                        // URLs still queued stay unused.
                        processStream();
                    }
                } else {
                    sendProxyTypeApiError(proxyTypeUrl);
                    tryProcessNextProxyTypeItem();
                }
            }

            @Override
            public void onFailure(Call<ProxyTypeItem> call, Throwable t) {
                activeCalls.remove(call);
                if (call.isCanceled()) {
                    Loggi.w("Active PROXY_TYPE_INFO call is cancelled. Quit.");
                } else {
                    sendProxyTypeApiError(proxyTypeUrl);
                    tryProcessNextProxyTypeItem();
                }
            }
        });

    }

    /**
     * With an empty queue the proxy check is skipped, both when no proxy URL was configured and
     * when all of them failed. Example: one proxy URL that fails gives one PROXY_TYPE_FETCH_ERROR
     * report, then the session stage starts.
     */
    private void tryProcessNextProxyTypeItem() {
        if (proxyTypeQueue.isEmpty()) {
            processStream();
        } else {
            processProxyType(proxyTypeQueue.poll());
        }
    }

    private void sendProxyTypeApiError(final String currentUrl) {
        listener.onSecondaryApiError("PROXY_TYPE_FETCH_ERROR", currentUrl);
    }

}
