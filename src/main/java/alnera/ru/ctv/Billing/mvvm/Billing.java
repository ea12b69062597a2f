/*
 * Coordinates subscription purchasing on top of a BillingModel through one shared instance, which
 * lazily creates LiveData holders for billing initialisation, loaded purchases, overall
 * subscription status and per-service purchase details. getLiveDataInitedBilling chains these
 * holders so each stage's value builds or feeds the next, ending in a combined
 * LiveDataInitedBilling. Purchase, cancellation and transfer calls forward to the model with
 * callbacks that report to AdsPurchaiseReporter, wrap the outcome in a per-service DataSubscribed
 * map and push it into the has-subscribed holder, often only after the model has refreshed config
 * and playlist. Errors and status messages leave as SingleEvent values on a toast LiveData. The
 * purchase screen opens by observing init data, taking an initialised payment service and
 * replacing the activity's fragment container with a SubscriptionFragment whose lifecycle drives
 * the open and close callbacks.
 */
package alnera.ru.ctv.Billing.mvvm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import alnera.ru.ctv.Billing.StatusBilling;
import alnera.ru.ctv.Billing.mvvm.data.DataInitBilling;
import alnera.ru.ctv.Billing.mvvm.data.DataSubscribed;
import alnera.ru.ctv.Billing.mvvm.data.LiveDataHasSubscribed;
import alnera.ru.ctv.Billing.mvvm.data.LiveDataInitBilling;
import alnera.ru.ctv.Billing.mvvm.data.LiveDataInitedBilling;
import alnera.ru.ctv.Billing.mvvm.data.LiveDataPurchase;
import alnera.ru.ctv.Billing.mvvm.data.LiveDataSubscribed;
import alnera.ru.ctv.Billing.mvvm.interfaces.RequestBuyPurchacesCallBack;
import alnera.ru.ctv.Billing.mvvm.interfaces.RequestBuyYoomoneyPurchacesCallBack;
import alnera.ru.ctv.Billing.mvvm.model.BillingModel;
import alnera.ru.ctv.Billing.ui.SubscriptionFragment;
import alnera.ru.ctv.Dialogs.DialogError;
import alnera.ru.ctv.MainActivity;
import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.R;
import alnera.ru.ctv.Statitics.AdsPurchaiseReporter;
import alnera.ru.mathlibrary.TLoader;
import alnera.ru.domain.ManualDI;
import alnera.ru.domain.models.config.PackData;
import alnera.ru.domain.usecases.PoliciesUseCase;
import alnera.ru.domain.utils.LogD;
import alnera.ru.domain.utils.SingleEvent;

import tv.alnera.androidbillingmodule.interfaces.listeners.RequestPurchasesListener;
import tv.alnera.androidbillingmodule.interfaces.listeners.RequestTransferDeviceListListener;
import tv.alnera.androidbillingmodule.interfaces.listeners.RequestTransferListener;
import tv.alnera.androidbillingmodule.service.EnumPaymentService;
import tv.alnera.androidbillingmodule.service.EnumPurchaseState;
import tv.alnera.androidbillingmodule.service.PurchaseData;
import tv.alnera.androidbillingmodule.service.SkuDetailData;
import tv.alnera.androidbillingmodule.service.TransferDeviceListData;
import tv.alnera.androidbillingmodule.service.strategy.yoomoney.yoomoneyWebView.callBacks.YooMoneyDisableSubscriptionCallBack;
import tv.alnera.androidbillingmodule.service.strategy.yoomoney.yoomoneyWebView.data.PaymentUrlManager;

public class Billing {
    /**
     * Generic token posted to the toast LiveData by toastError whatever the message, and also in
     * place of any error text that contains "error".
     */
    public static String BILLING_UNAVAILABLE="BILLING_UNAVAILABLE";
    private static final String UNKNOWN_ERROR= "unknown error";
    /**
     * Posted after a cancellation when the cancelled pack no longer appears in the refreshed
     * purchases.
     */
    public static String CANCEL_SUBSCRIPTION="CANCEL_SUBSCRIPTION";
    /**
     * Prefix posted after a cancellation when the pack is still listed, followed by its end time
     * formatted as dd.MM.yyyy.
     */
    public static String CANCEL_SUBSCRIPTION_PERIOD="CANCEL_SUBSCRIPTION_PERIOD:";
    /**
     * Created once by the first getInstance call; the arguments of every later call are ignored.
     */
    private static Billing instance=null;
    private BillingModel billingModel;
    private LiveDataSubscribed liveDataSubscribed;
    private LiveDataInitBilling liveDataInitBilling;
    private LiveDataHasSubscribed liveDataHasSubscribed;
    /**
     * One LiveDataPurchase per payment service, built on first request in getLiveDataPurchase.
     */
    private HashMap<EnumPaymentService, LiveDataPurchase> liveDataPurchase;
    private MutableLiveData<SingleEvent<String>> toastLiveData=new MutableLiveData<>();
    private GridLayoutManager gridLayoutManager;
    /**
     * Starts at construction time, so an init event arriving within 500 ms of creating this object
     * is dropped by the purchase-dialog observer; it is moved forward on each accepted event.
     */
    private long startClickTime=System.currentTimeMillis();
    /**
     * Holds the pack-data subscriptions started when the yooMoney purchase screen opens;
     * disableConnection clears them.
     */
    private final CompositeDisposable billingDisposable = new CompositeDisposable();
    private ArrayList<Dialog> purchaseDialogs = new ArrayList<>();
    /**
     * Passed to every analytics report and used to choose the orientation restored when the
     * subscription fragment is destroyed.
     */
    private final boolean isTvMode;
    private ConnectivityManager connectivityManager;
    private LiveDataInitedBilling liveDataInitedBilling;
    private SubscriptionFragment subscriptionFragment;
    private final PoliciesUseCase policiesUseCase;

    /**
     * The first call's model, mode, connectivity manager and policies use case become permanent
     * for the process.
     */
    public static Billing getInstance(BillingModel billingModel, boolean isTvMode, ConnectivityManager connectivityManager, PoliciesUseCase policiesUseCase) {
        if (instance==null) {
            instance=new Billing(billingModel, isTvMode, connectivityManager, policiesUseCase);
        }
        return instance;
    }

    private Billing(BillingModel billingModel, boolean isTvMode, ConnectivityManager connectivityManager, PoliciesUseCase policiesUseCase) {
        this.billingModel = billingModel;
        this.isTvMode = isTvMode;
        this.connectivityManager = connectivityManager;
        this.liveDataInitedBilling = new LiveDataInitedBilling();
        this.policiesUseCase = policiesUseCase;
    }

    /**
     * False when there is no manager, no active network, or the active network is not connected;
     * it only chooses which toast text a failed cancellation shows.
     */
    private boolean isNetworkConnect() {
        return (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected());
    }

    /**
     * The activity from the first call is the one captured in the holder; later activities only
     * get the existing instance back.
     */
    public LiveDataInitBilling getLiveDataInitBilling(Activity activity) {
        if (liveDataInitBilling ==null) {
            liveDataInitBilling =new LiveDataInitBilling(billingModel, activity);
        }
        return liveDataInitBilling;
    }

    /**
     * The init data from the first call is captured; if the init holder has no value yet,
     * LiveData.getValue gives null and that null is what gets captured.
     */
    public LiveDataSubscribed getLiveDataSubscribed(DataInitBilling dataInitBilling) {
        if (liveDataSubscribed ==null) {
            liveDataSubscribed =new LiveDataSubscribed(billingModel, dataInitBilling);
        }
        return liveDataSubscribed;
    }

    /**
     * Reads the init holder's current value at call time instead of waiting for it, so calling
     * this before initialisation has produced a value passes null.
     */
    public LiveDataSubscribed getLiveDataSubscribed(Activity activity) {
        return getLiveDataSubscribed(getLiveDataInitBilling(activity).getValue());
    }

    /**
     * Unlike the other getters this one also writes: every call passes the map and the model's
     * cached subscription flag to setHasSubscribed. The purchase callbacks call it only for this
     * update and ignore the return value.
     */
    public LiveDataHasSubscribed getLiveDataHasSubscribed(HashMap<EnumPaymentService, DataSubscribed> dataSubsribed) {
        if (liveDataHasSubscribed ==null) {
            liveDataHasSubscribed =new LiveDataHasSubscribed();
        }
        liveDataHasSubscribed.setHasSubscribed(dataSubsribed,billingModel.isHasSubscriptionCache());
        return liveDataHasSubscribed;
    }

    /**
     * Read-only variant that never updates the status; showPremiumPurchaseDialog uses it to check
     * whether any status has been set yet.
     */
    public LiveDataHasSubscribed getLiveDataHasSubscribed() {
        if (liveDataHasSubscribed ==null) {
            liveDataHasSubscribed =new LiveDataHasSubscribed();
        }
        return liveDataHasSubscribed;
    }

    public LiveDataHasSubscribed getLiveDataHasSubscribed(Activity activity) {
        return getLiveDataHasSubscribed(getLiveDataSubscribed(activity).getValue());
    }

    /**
     * Caches one holder per service, so repeated calls for the same service return the same
     * LiveData and its observers stay attached.
     */
    public LiveDataPurchase getLiveDataPurchase(EnumPaymentService enumPaymentService) {
        if (liveDataPurchase ==null) {
            liveDataPurchase =new HashMap<EnumPaymentService,LiveDataPurchase>();
        }
        if (liveDataPurchase.get(enumPaymentService)==null) {
            LiveDataPurchase liveDataPurchase=new LiveDataPurchase(billingModel, enumPaymentService);
            this.liveDataPurchase.put(enumPaymentService, liveDataPurchase);
        }
        return liveDataPurchase.get(enumPaymentService);
    }

    /**
     * YooMoney purchase. On success the status update and resultListener(true) wait until the
     * model has refreshed config and playlist, so the caller is told only once content is
     * reloaded. On error the listener gets false. A bank error is only reported and does not call
     * the listener.
     */
    public void buyPurchaseYooMoney(EnumPaymentService enumPaymentService, String sku, String packName, String email, AdsPurchaiseReporter.WhereUserDid whereUserDid, Function1<Boolean, Unit> resultListener) {
        billingModel.buyPurchaseYooMoney(enumPaymentService, sku, packName, email, new RequestBuyYoomoneyPurchacesCallBack() {
            @Override
            public void onSuccess(@NonNull Map<String, PurchaseData> purchasesMap, @NonNull EnumPurchaseState enumPurchaseState) {
                billingModel.updateConfigAndDownloadPlaylist(() -> {
                    AdsPurchaiseReporter.buyPurchase(sku, enumPurchaseState,whereUserDid, enumPaymentService,isTvMode);
                    // The new status is a single-entry map keyed by the service that was bought.
                    HashMap<EnumPaymentService, DataSubscribed> dataSubsribed=new HashMap<EnumPaymentService, DataSubscribed>();
                    dataSubsribed.put(enumPaymentService, new DataSubscribed(purchasesMap));
                    getLiveDataHasSubscribed(dataSubsribed);
                    if (liveDataSubscribed != null) {
                        // The subscribed holder is keyed by yooMoneyWebView here whatever service
                        // was passed in, and is skipped if that holder was never created.
                        liveDataSubscribed.putPurchaseData(EnumPaymentService.yooMoneyWebView, new DataSubscribed(purchasesMap));
                    }
                    resultListener.invoke(true);
                });
            }
            @Override
            public void onError(@Nullable String error,  @NonNull EnumPurchaseState enumPurchaseState) {
                // A null error or the exact text "user cancelled" shows no toast; the status is
                // still rebuilt from the error and the listener still gets false.
                if (error != null && !error.equals("user cancelled")) toastError(error);
                LogD.d("subscription", "buyPurchaseYooMoney onError " + error);
                AdsPurchaiseReporter.buyPurchase(sku, enumPurchaseState,whereUserDid, enumPaymentService,isTvMode);
                HashMap<EnumPaymentService, DataSubscribed> dataSubsribed=new HashMap<EnumPaymentService, DataSubscribed>();
                dataSubsribed.put(enumPaymentService, new DataSubscribed(error));
                getLiveDataHasSubscribed(dataSubsribed);
                resultListener.invoke(false);
            }
            @Override
            public void onBankError(EnumPurchaseState enumPurchaseState) {
                // resultListener is not invoked here, unlike in the QR variant.
                AdsPurchaiseReporter.buyPurchaseError(enumPurchaseState, isTvMode);
            }
        });
    }

    /**
     * Keeps the QR purchase callback referenced until deleteQrListeners clears it.
     */
    RequestBuyYoomoneyPurchacesCallBack buySubscriptionYooMoneyForQrCallBack;

    /**
     * QR variant of buyPurchaseYooMoney with the same success and error handling;
     * validTokenListener goes straight to the model, and here a bank error also ends with
     * resultListener(false).
     */
    public void buySubscriptionYooMoneyForQr(EnumPaymentService enumPaymentService, String sku, String packName, String email, AdsPurchaiseReporter.WhereUserDid whereUserDid, Function1<Boolean, Unit> resultListener, Function1<String, Unit> validTokenListener) {
        buySubscriptionYooMoneyForQrCallBack = new RequestBuyYoomoneyPurchacesCallBack() {
            @Override
            public void onSuccess(@NonNull Map<String, PurchaseData> purchasesMap, @NonNull EnumPurchaseState enumPurchaseState) {
                billingModel.updateConfigAndDownloadPlaylist(() -> {
                    AdsPurchaiseReporter.buyPurchase(sku, enumPurchaseState,whereUserDid, enumPaymentService,isTvMode);
                    HashMap<EnumPaymentService, DataSubscribed> dataSubsribed=new HashMap<EnumPaymentService, DataSubscribed>();
                    dataSubsribed.put(enumPaymentService, new DataSubscribed(purchasesMap));
                    getLiveDataHasSubscribed(dataSubsribed);
                    if (liveDataSubscribed != null)
                        liveDataSubscribed.putPurchaseData(EnumPaymentService.yooMoneyWebView, new DataSubscribed(purchasesMap));
                    LogD.e("olaf_sub_test", "resultListener.invoke(true);");
                    resultListener.invoke(true);
                });
            }

            @Override
            public void onError(@Nullable String error, @NonNull EnumPurchaseState enumPurchaseState) {
                if (error != null && !error.equals("user cancelled")) toastError(error);
                LogD.d("subscription", "buyPurchaseYooMoney onError " + error);
                AdsPurchaiseReporter.buyPurchase(sku, enumPurchaseState,whereUserDid, enumPaymentService,isTvMode);
                HashMap<EnumPaymentService, DataSubscribed> dataSubsribed=new HashMap<EnumPaymentService, DataSubscribed>();
                dataSubsribed.put(enumPaymentService, new DataSubscribed(error));
                getLiveDataHasSubscribed(dataSubsribed);
                resultListener.invoke(false);
            }

            @Override
            public void onBankError(EnumPurchaseState enumPurchaseState) {
                AdsPurchaiseReporter.buyPurchaseError(enumPurchaseState, isTvMode);
                resultListener.invoke(false);
            }
        };
        billingModel.buySubscriptionYooMoneyForQr(enumPaymentService, sku, packName, email, buySubscriptionYooMoneyForQrCallBack, validTokenListener);
    }

    /**
     * Detaches the model's QR listeners and drops the stored callback; it can be called when no QR
     * purchase is running.
     */
    public void deleteQrListeners () {
        if (billingModel != null) {
            billingModel.deleteQrListeners();
        }
        if (buySubscriptionYooMoneyForQrCallBack != null) {
            buySubscriptionYooMoneyForQrCallBack = null;
        }
    }

    /**
     * Store purchase without a result listener: success updates the status and the subscribed
     * holder under the actual service key without refreshing config first, and errors are reported
     * and stored but show no toast.
     */
    public void buyPurchase (EnumPaymentService enumPaymentService, String sku, AdsPurchaiseReporter.WhereUserDid whereUserDid) {
        billingModel.buyPurchase(enumPaymentService, sku, new RequestBuyPurchacesCallBack() {
            @Override
            public void onSuccess(@NonNull Map<String, PurchaseData> purchasesMap, @NonNull EnumPurchaseState enumPurchaseState) {
                AdsPurchaiseReporter.buyPurchase(sku, enumPurchaseState,whereUserDid, enumPaymentService,isTvMode);
                HashMap<EnumPaymentService, DataSubscribed> dataSubsribed=new HashMap<EnumPaymentService, DataSubscribed>();
                Log.d("LiveDataSubDebug", "put map service: " + enumPaymentService + " purchaseDataMap: " + purchasesMap.toString() + " size: " + purchasesMap.size());
                dataSubsribed.put(enumPaymentService, new DataSubscribed(purchasesMap));
                // Billing.this is needed because the anonymous callback is the enclosing this at
                // this point.
                Billing.this.getLiveDataHasSubscribed(dataSubsribed);
                if ( Billing.this.liveDataSubscribed != null) {
                    liveDataSubscribed.putPurchaseData(enumPaymentService, new DataSubscribed(purchasesMap));
                }
            }
            @Override
            public void onError(@Nullable String error, @NonNull EnumPurchaseState enumPurchaseState) {
                AdsPurchaiseReporter.buyPurchase(sku, enumPurchaseState,whereUserDid, enumPaymentService,isTvMode);
                HashMap<EnumPaymentService, DataSubscribed> dataSubsribed=new HashMap<EnumPaymentService, DataSubscribed>();
                dataSubsribed.put(enumPaymentService, new DataSubscribed(error));
                Billing.this.getLiveDataHasSubscribed(dataSubsribed);
            }
        });
    }

    /**
     * Passes activity results through to the model unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        billingModel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the status holder's flag, or false if it has never been created. When subscribeInfo
     * says not subscribed while the holder says subscribed, the whole app process is killed before
     * the flag is returned.
     */
    public boolean isHaveSubscription() {
        if (liveDataHasSubscribed != null) {
            if (liveDataHasSubscribed.subscribeInfo != null) {
                if (!liveDataHasSubscribed.subscribeInfo.isHasSubscribed() && liveDataHasSubscribed.isHasSubscribed()) {
                    Process.killProcess(Process.myPid());
                }
            }
            return liveDataHasSubscribed.isHasSubscribed();
        } else {
            return false;
        }
    }

    /**
     * Builds the init chain: init data leads to loaded purchases, which lead to subscription
     * status, and each status is merged with the init data into liveDataInitedBilling. All
     * observers are bound to the activity's lifecycle, so they stop when it is destroyed.
     */
    public LiveDataInitedBilling getLiveDataInitedBilling(MainActivity activity) {
        // инициализация сервисов оплаты
        getLiveDataInitBilling(activity).observe(activity, dataInitBilling -> {
            LogD.d("subscription","init getLiveDataInitBilling "+dataInitBilling.getInitServicesMap());
            // сюда приходят данные по загруженным подпискам
            getLiveDataSubscribed(activity).observe(activity, dataSubscribedHashMap -> {
                LogD.d("subscription","init dataSubscribedHashMap "+(dataSubscribedHashMap != null ? dataSubscribedHashMap.keySet().toString() : "null"));
                // сюда приходят данные о доступности подписки
                getLiveDataHasSubscribed(dataSubscribedHashMap).observe(activity, dataSubscribed -> {
                    // A null sku id is only logged; per the log, the status then comes from the
                    // cache, and it is still forwarded.
                    if (dataSubscribed.getSku_id() == null){
                        LogD.d("subscription","requestPurchase недоступен, берем из кэша "+dataSubscribed.isHasSubscribed());
                    }
                    liveDataInitedBilling.setDataInitedBilling(dataInitBilling, dataSubscribed);
                });
            });
        });
        return liveDataInitedBilling;
    }

    // методы для кнопки управления подпиской

    // запуск диалога управления подпиской yoomoney
    public void launchDisableSubscription(EnumPaymentService enumPaymentService, PackData packData) {
        // Asks the model to cancel and reports the outcome only through toastLiveData; the model's
        // callback supplies the pack and service context.
        billingModel.launchDisableSubscription(enumPaymentService, packData, new YooMoneyDisableSubscriptionCallBack() {
            @Override
            public void onDisableSubscriptionError(@Nullable String error, EnumPurchaseState enumPurchaseState) {
                 // While online, a fixed user-facing message replaces the model's error; offline,
                 // the raw error text (possibly null) is shown.
                 if (isNetworkConnect()) {
                     toastLiveData.postValue(new SingleEvent<>("Не удалось отменить подписку. Пожалуйста, попробуйте позже."));
                 } else {
                     toastLiveData.postValue(new SingleEvent<>(error));
                 }
                LogD.d("subscription", "onDisableSubscriptionError " + error);
            }
            @Override
            public void onDisableSubscriptionSuccess() {
                // делаем задержку, грузим новую подписку из маркета
                Handler handler=new Handler();
                // After a 2500 ms delay the purchases are fetched again, the config is refreshed,
                // the status is rebuilt, and one of the two cancellation tokens is posted.
                handler.postDelayed(() -> {
                    billingModel.requestPurcases(enumPaymentService, new RequestPurchasesListener() {
                        @Override
                        public void onSuccessRequestPurchases(final Map<String, PurchaseData> purchaseDetailsMap) {
                            billingModel.updateConfigAndDownloadPlaylist(() -> {
                                HashMap<EnumPaymentService, DataSubscribed> dataSubsribed=new HashMap<EnumPaymentService, DataSubscribed>();
                                dataSubsribed.put(enumPaymentService, new DataSubscribed(purchaseDetailsMap));
                                getLiveDataHasSubscribed(dataSubsribed);
                                // If the pack is still listed, it stays active until its end time,
                                // so the period token with that date is shown.
                                if (purchaseDetailsMap.containsKey(packData.getIdentifier())) {
                                    // getPurchaseTimeEnd is treated as epoch milliseconds and
                                    // formatted as dd.MM.yyyy in the device's default locale.
                                    toastLiveData.postValue(new SingleEvent<>(CANCEL_SUBSCRIPTION_PERIOD+ new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(purchaseDetailsMap.get(packData.getIdentifier()).getPurchaseTimeEnd()))));
                                } else {
                                    toastLiveData.postValue(new SingleEvent<>(CANCEL_SUBSCRIPTION));
                                }
                            });
                        }
                        @Override
                        public void onErrorRequestPurchases(@Nullable String error) {
                            // Any error containing "error" becomes BILLING_UNAVAILABLE; any other
                            // error, including null, is posted as it is.
                            toastLiveData.postValue(new SingleEvent<>((error != null && error.contains("error"))?BILLING_UNAVAILABLE:error));
                            LogD.d("subscription", "onErrorRequestPurchases " + error);
                        }
                    });
                }, 2500);
            }
        });
    }

    // методы для окна покупки подписки

    // общий метод для открытия диалога
    public void showPremiumPurchaseDialog (AppCompatActivity activity, AdsPurchaiseReporter.WhereUserDid whereUserDid, int orientation, ShowPurchaseCallback callback, boolean isRtl) {
        // Each init emission is checked in order: debounce, missing data, three unavailable
        // states, WebView availability, then service choice. Only opening a dialog removes the
        // observer; every early return leaves it attached, so a later emission tries again.
        Observer<DataInitBilling> dataInitBillingObserver= new Observer<DataInitBilling>() {
            @Override
            public void onChanged(DataInitBilling dataInitBilling) {
                // Debounce: with startClickTime at 1000, an event at 1300 is 300 ms later and is
                // dropped; an event at 1600 passes and startClickTime becomes 1600.
                if (System.currentTimeMillis() - startClickTime < 500) return;
                startClickTime=System.currentTimeMillis();
                // Also requires the status holder to have been set at least once, which the
                // purchase callbacks and the init chain do.
                if (dataInitBilling==null || getLiveDataHasSubscribed().getValue()==null) {
                    toastError("dataInitBilling == null");
                    return;
                }
                boolean theme = TLoader.getTheme(activity);
                HashMap<EnumPaymentService, Boolean> mapInit = dataInitBilling.getInitServicesMap();
                // Google, Huawei and generic unavailability each show their own error dialog and
                // stop before any purchase screen opens.
                if (dataInitBilling.getStateInited() == StatusBilling.GOOGLE_BILLING_UNAVAILABLE) {
                    // ошибка инициализации
                    DialogError.show(activity, activity.getString(R.string.error_auth_google), theme);
                    return;
                }
                if (dataInitBilling.getStateInited() == StatusBilling.HUAWEI_BILLING_UNAVAILABLE) {
                    // ошибка инициализации
                    DialogError.show(activity, activity.getString(R.string.error_auth_huawei), theme);
                    return;
                }
                if (dataInitBilling.getStateInited() == StatusBilling.UNAVAILABLE) {
                    // ошибка инициализации
                    DialogError.show(activity, activity.getString(R.string.service_unavailable), theme);
                    return;
                }
                // Without a usable WebView the screen is not opened and the failure is reported as
                // NO_WEBVIEW.
                if (!ManualDI.provideNotCacheWebViewAvailable(activity)) {
                    DialogError.show(activity, activity.getString(R.string.subscription_webview_unavailable), theme);
                    AdsPurchaiseReporter.buyPurchaseError(EnumPurchaseState.NO_WEBVIEW,isTvMode);
                    return;
                }
                // Takes the first service marked true in HashMap iteration order, whose order is
                // not defined when several are initialised; if none is, nothing opens.
                for (EnumPaymentService key: mapInit.keySet()) {
                    if (mapInit.get(key)) { // основное условие, берем сервис если он проинициализирован
                        // передаем callback
                        showPremiumDialog(key, activity, whereUserDid, orientation, callback, isRtl);
                        getLiveDataInitBilling(activity).removeObserver(this);
                        return;
                    }
                }
            }
        };
        // getLiveDataInitBilling or getLiveDataInitedBilling must have run first; otherwise only
        // the generic error token is posted.
        if (liveDataInitBilling !=null) {
            getLiveDataInitBilling(activity).observe(activity,dataInitBillingObserver);
        } else {
            toastError("subscription is not inited");
        }
    }

    /**
     * Portrait lays the three-span grid out horizontally, and any other orientation vertically;
     * the manager is built once with the first context.
     */
    public void onConfigurationChanged(int orientation, Context context) {
        if (gridLayoutManager==null) {
            gridLayoutManager=new GridLayoutManager(context, 3);
        }
        if (orientation==Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        } else {
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        }
    }

    // метод создания фрагмента
    private void showPremiumDialog (EnumPaymentService enumPaymentService, AppCompatActivity activity, AdsPurchaiseReporter.WhereUserDid whereUserDid, int orientation, ShowPurchaseCallback callback, boolean isRtl) {
        // Runs on every emission of the service's purchase holder, so each new value can reach the
        // open logic again; isFragmentSubscriptionShow keeps a second fragment from being created
        // while one is alive.
        getLiveDataPurchase(enumPaymentService).observe(activity, purchase -> {
            TLoader.getTheme(activity);
            LogD.d("subscription", "dialog open " + enumPaymentService);
            Map<String, SkuDetailData> mSkuDetailsMap = purchase.getSkuDetailsMap();
            LogD.d("subscription", "mSkuDetailsMap = " + (mSkuDetailsMap != null ? mSkuDetailsMap.size() : null));
            // YooMoney path: pack data is awaited first, and callback.onOpen fires from the
            // fragment's onCreate rather than at once.
            if (enumPaymentService == EnumPaymentService.yooMoneyWebView) {
                LogD.d("subscription", "dialog isShown " + isFragmentSubscriptionShow());
                if (!isFragmentSubscriptionShow()) {
                    // firstOrError takes one pack list on the io scheduler and ends the stream;
                    // the disposable is kept so disableConnection can cancel a pending load.
                    billingDisposable.add(billingModel.getPackData()
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .firstOrError()
                            .subscribe(packs -> {
                                // The payment URL from presets is saved before the pack check, so
                                // it is stored even when the packs turn out to be empty.
                                PaymentUrlManager.getInstance(activity).savePaymentUrl(ManualDI.providePresetsRepository(activity).getPaymentUrl());
                                // No packs means no fragment, only the generic error token.
                                if (packs.isEmpty()) {
                                    toastError("packs empty");
                                    return;
                                }
                                subscriptionFragment = SubscriptionFragment.newInstance(whereUserDid, true, false);
                                // Observer registration is posted to the main looper, since
                                // Lifecycle observers are meant to be added on the main thread.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    subscriptionFragment.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                                        @Override
                                        public void onCreate(@NonNull LifecycleOwner owner) {
                                            if (callback != null) {
                                                callback.onOpen();
                                            }
                                        }

                                        @Override
                                        public void onDestroy(@NonNull LifecycleOwner owner) {
                                            if (callback != null) {
                                                callback.onClose();
                                            }
                                            subscriptionFragment.getLifecycle().removeObserver(this);
                                            // Restores sensor landscape on TV, or free sensor
                                            // rotation otherwise, when the fragment goes away.
                                            activity.setRequestedOrientation(isTvMode ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                                        }
                                    });
                                });
                                // Added to the back stack so back navigation or closePremium
                                // removes it; commitAllowingStateLoss avoids the exception thrown
                                // when the activity's state has already been saved.
                                activity.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fragment_container, subscriptionFragment)
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                            }, e -> toastError(e.getLocalizedMessage()))
                    );
                }
                // Reported each time this branch runs, even when the fragment was already showing
                // and nothing new opened.
                AdsPurchaiseReporter.openDialogPurchase(whereUserDid, UserAgent.getVersionName(), isTvMode);
                return;
            }
            // Store path: onOpen is called at once, before the check and even when a fragment is
            // already showing.
            closePurchaseDialogs();  // сначала закрываем все существующие диалоги, чтобы не было наслоений
            if (callback != null) {
                callback.onOpen();
            }
            // A fragment counts as shown until it is destroyed, so a new one is built only after
            // the previous one has gone.
            if (!isFragmentSubscriptionShow()) {
                subscriptionFragment = SubscriptionFragment.newInstance(whereUserDid, true, false);
                new Handler(Looper.getMainLooper()).post(() -> {
                    subscriptionFragment.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                        @Override
                        public void onDestroy(@NonNull LifecycleOwner owner) {
                            if (callback != null) {
                                callback.onClose();
                            }
                            subscriptionFragment.getLifecycle().removeObserver(this);
                            activity.setRequestedOrientation(isTvMode ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    });
                });
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, subscriptionFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

            }
            AdsPurchaiseReporter.openDialogPurchase(whereUserDid, UserAgent.getVersionName(), isTvMode);
        });

    }



    /**
     * Lets the caller react to the purchase screen opening and closing; onClose is tied to the
     * fragment's onDestroy.
     */
    public interface ShowPurchaseCallback {
        void onOpen();
        void onClose();
    }

    /**
     * Dismisses the tracked dialogs that are still visible and then empties the list.
     */
    public void closePurchaseDialogs() {
        for (Dialog dialog : purchaseDialogs) {
            if (dialog!=null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        purchaseDialogs.clear();
    }

    /**
     * The detailed message never reaches the UI: observers always get BILLING_UNAVAILABLE, and a
     * non-empty message is only logged.
     */
    public void toastError(String message) {
        toastLiveData.postValue(new SingleEvent<>(BILLING_UNAVAILABLE));
        if (message != null && message.length() != 0) {
            LogD.e("subscription", "error: " + message);
        }
    }

    /**
     * True while the fragment's lifecycle is at least CREATED; once destroyed it reads false even
     * though the field still holds the fragment.
     */
    public boolean isFragmentSubscriptionShow() {
        LogD.d("subscription", (subscriptionFragment != null && subscriptionFragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) + "");
        return subscriptionFragment != null && subscriptionFragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED);
    }

    /**
     * Looks up devices eligible for transfer; the callback gets the data or null, and null always
     * means a toast may already have been posted.
     */
    public void getSubscriptionTransferDeviceList(EnumPaymentService enumPaymentService, List<String> accounts, String email, Function1<TransferDeviceListData, Unit> requestTransferCallBack) {
        billingModel.getSubscriptionTransferDeviceList(enumPaymentService, accounts, email, new RequestTransferDeviceListListener() {
            @Override
            public void onError(String message) {
                LogD.d("subscription", "RequestSubscriptionTransferListener " + message);
                if (message != null && message.contains("error")) {
                    toastError(message);
                }
                requestTransferCallBack.invoke(null);
            }

            @Override
            public void onSuccess(TransferDeviceListData data) {
                // Besides real success, the no-subscription-on-this-e-mail and attempt-limit
                // server messages are handed to the caller so it can display them itself.
                if (data.getSuccess()
                        || (data.getMessage().contains("На этот e-mail не оформлена подписка"))
                        || (data.getMessage().contains("Достигнут лимит попыток"))) {
                    requestTransferCallBack.invoke(data);
                } else {
                    LogD.d("subscription", "RequestSubscriptionTransferListener " + data.getMessage());
                    // Messages containing "error" become the generic token; anything else shows a
                    // fixed transfer-failure message.
                    if (data.getMessage().contains("error")) {
                        toastError(data.getMessage());
                    } else {
                        toastLiveData.postValue(new SingleEvent<>("Ошибка переноса подписки"));
                    }
                    requestTransferCallBack.invoke(null);
                }
            }
        });
    }

    /**
     * packName is used only in the analytics reports. On success the purchases are fetched again
     * and the config refreshed before the callback gets true; if that fetch fails, only a toast is
     * posted and the callback is not invoked.
     */
    public void transferSubscription(EnumPaymentService enumPaymentService, String packId, String packName, String deviceId, String email, Function1<Boolean, Unit> transferSubscriptionCallBack) {
        billingModel.transferSubscription(enumPaymentService, packId, deviceId, email, new RequestTransferListener() {
            @Override
            public void onError(String message) {
                LogD.d("subscription", "transferSubscriptionOnError " + message);
                // A null message is reported as UNKNOWN_ERROR so the report always carries a
                // reason.
                AdsPurchaiseReporter.transferPurchase(packId, packName, message !=null ?message:UNKNOWN_ERROR, isTvMode);
                toastLiveData.postValue(new SingleEvent<>((message != null && message.contains("error"))?BILLING_UNAVAILABLE:message));
                transferSubscriptionCallBack.invoke(false);
            }

            @Override
            public void onSuccess() {
                AdsPurchaiseReporter.transferPurchase(packId, packName, null, isTvMode);
                // ниже обновляем локальную информацию по подписчикам
                billingModel.requestPurcases(enumPaymentService, new RequestPurchasesListener() {
                    @Override
                    public void onSuccessRequestPurchases(final Map<String, PurchaseData> purchaseDetailsMap) {
                        billingModel.updateConfigAndDownloadPlaylist(() -> {
                            HashMap<EnumPaymentService, DataSubscribed> dataSubsribed=new HashMap<>();
                            dataSubsribed.put(enumPaymentService, new DataSubscribed(purchaseDetailsMap));
                            getLiveDataHasSubscribed(dataSubsribed);
                            transferSubscriptionCallBack.invoke(true);
                        });
                    }
                    @Override
                    public void onErrorRequestPurchases(@Nullable String error) {
                        // Same mapping as elsewhere: errors containing "error" become
                        // BILLING_UNAVAILABLE and others are posted raw.
                        toastLiveData.postValue(new SingleEvent<>((error != null && error.contains("error"))?BILLING_UNAVAILABLE:error));
                        LogD.d("subscription", "onErrorRequestPurchases " + error);
                    }
                });
            }
        });
    }

    // сообщения для показа тостов
    public LiveData<SingleEvent<String>> getToastLiveData() {
        // Observers must recognise the sentinel tokens and the period prefix as well as plain
        // text. Because values arrive through postValue, several posts made before the main thread
        // runs are delivered as only the last one.
        return toastLiveData;
    }

    // метод уничтожения коннекта, доступного из любого вью модели
    public void disableConnection(EnumPaymentService enumPaymentService) {
        // The model connection is closed only for the given service, but clear drops every pending
        // pack-data subscription; the composite itself stays usable afterwards.
        if (billingModel !=null){
            billingModel.disableConnection(enumPaymentService);
        }
        billingDisposable.clear();
    }

    /**
     * When the subscription fragment is alive, schedules one pop per back-stack entry, which
     * empties the whole back stack and not only the subscription entry.
     */
    public void closePremium(AppCompatActivity activity) {
        if (isFragmentSubscriptionShow()) {
            for (int i =0;i <activity.getSupportFragmentManager().getBackStackEntryCount();i++){
                activity.getSupportFragmentManager().popBackStack();
            }
        }
    }
}
