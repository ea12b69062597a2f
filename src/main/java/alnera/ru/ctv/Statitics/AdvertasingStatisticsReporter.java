/*
 * Reports advertising lifecycle events through YandexMetrica.reportEvent: requests, fills, slot
 * availability, shows, clicks, quartiles, skips and errors. Each public sender returns silently
 * when a required argument is null. It then builds nested HashMaps whose keys and values are the
 * Russian label constants and hands them to sendEvent, which picks one of two event names by
 * isSendToTv. Exceptions are caught and printed at each level, so reporting does not throw back
 * into the calling ad code. The enums only select which label goes into a map.
 */
package alnera.ru.ctv.Statitics;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alnera.ru.datachannels.DataAds;

public class AdvertasingStatisticsReporter {

    /**
     * Event name for phone reports; advertEventNameTvMain replaces it when isSendToTv is true.
     */
    private static String advertEventNameMain = "Показ рекламы";

    /**
     * The labels from here on are used only as map keys or values inside the reported properties;
     * the two main names are the only event names.
     */
    private static String advertEventNameRequested = "запрошен";
    private static String advertEventNameRecivied = "получен";
    private static String advertEventNameBadRecivied = "нет рекламы";

    private static String advertEventNameSlot = "слот";

    private static String advertEventNameSlotDisabled = "недоступен";
    private static String advertEventNameSlotEnable = "доступен";
    private static String advertEventNameSlotCause = "причина";

    private static String advertEventNameBlockMain = "блок";

    private static String advertEventNameBlockExist = "есть";
    private static String advertEventNameBlockNotExist = "нет";
    private static String advertEventNameBlockError = "ошибка конфига";

    private static String advertEventNameMode = "режим";
    private static String advertEventNamePositionBlock = "положение блока";
    private static String advertEventNameChannel = "канал";

    private static String advertEventNameShow = "показан";
    private static String advertTypeBlock = "тип блока";

    private static String advertEventNameMoreDetails = "клик сайт";
    private static String advertEventNamePurchase = "клик отключение";

    private static String errorName = "ошибка";
    private static String errorWatchName = "ошибка показа";

    private static String firstQuartile = "досмотр 25%";
    private static String midQuartile = "досмотр 50%";
    private static String thirdQuartile = "досмотр 75%";
    private static String endQuartile = "досмотр 100%";

    private static String skippedName = "пропущен";

    private static String advertEventNamePreroll = "пре";
    private static String advertEventNamePostroll = "пост";
    private static String advertEventNameMid35 = "мид35";
    private static String advertEventNameStart = "старт";
    private static String advertEventNameVideoTypeOnline = "онлайн";

    private static String advertEventNameCauseSubcription = "подписка";
    private static String advertEventNameCauseUnavailable = "запрещен показ";
    private static String advertEventNameCauseTimeout = "таймаут";

    private static String advertTypeBlockInterstitial = "межстранич";
    private static String advertTypeBlockVideo = "видео";
    private static String advertTypeBlockBanner = "баннер";

    private static String slotBannerName = "слот баннер";
    private static String slotBannerOrientation = "ориентация";
    private static String slotBannerOrientationPortaint = "вертикальная";
    private static String slotBannerOrientationLandscape = "горизонтальная";

    private static String advertEventNameTvMain = "Показ рекламы TV";

    /**
     * Each enum value maps to one label in the sender that takes it; a value with no matching
     * branch adds no key at all.
     */
    public enum AdvertBlockType {
        Interstitial,
        Video,
        Banner
    }

    public enum AdvertBadSlot {
        Subscription,
        Timeout,
        Unavailable
    }

    public enum AdvertShowType {
        PreRoll,
        PostRoll,
        Mid35,
        Start
    }

    public enum BannerPosition {
        Start
    }

    public enum ErrorAdsEnum {
        watchError
    }

    /**
     * Sends the flat map {"запрошен": name}; sendRecivied and sendBadRecivied below have the same
     * shape under their own keys.
     */
    public static void sendRequestAdvertasing(boolean isSendToTv, String name) {
        if (name == null) {
            return;
        }

        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put(advertEventNameRequested, name);

            sendEvent(properties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendRecivied(boolean isSendToTv, String name) {
        if (name == null) {
            return;
        }

        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put(advertEventNameRecivied, name);

            sendEvent(properties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendBadRecivied(boolean isSendToTv, String name) {
        if (name == null) {
            return;
        }

        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put(advertEventNameBadRecivied, name);

            sendEvent(properties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mid-roll check. It returns true when the SDK type list contains "ima" or "ima_tv", whatever
     * isSendToTv is, since both branches test the same two names. For example, ["adfox", "ima"]
     * gives true and ["adfox"] gives false.
     */
    private static boolean isDataAdsAvailableBlocksOnMid35(DataAds dataAds, boolean isSendToTv) {
        int mytargetCount = 0;
        int adfoxCount = 0;
        int googleCount = 0;
        int imaCount = 0;
        int imaTvCount = 0;

        List<String> sdkTypes = dataAds.getTypeSdkList();

        if (isSendToTv) {
            for (int i = 0; i < sdkTypes.size(); i++) {
                if ("ima".equals(sdkTypes.get(i)) || "ima_tv".equals(sdkTypes.get(i))) {
                    imaTvCount++;
                }
            }
        } else {
            for (int i = 0; i < sdkTypes.size(); i++) {
                if ("ima".equals(sdkTypes.get(i)) || "ima_tv".equals(sdkTypes.get(i))) {
                    imaCount++;
                }
            }
        }

        if (mytargetCount > 0 || adfoxCount > 0 || googleCount > 0 || imaCount > 0 || imaTvCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * General check, which depends on the target: for TV only "ima_tv" counts, and for phone any
     * of "mytarget", "adfox", "google" or "ima" counts. For example, ["ima_tv"] is true for TV but
     * false for phone, and an empty list is false for both.
     */
    private static boolean isDataAdsAvailableBlocks(DataAds dataAds, boolean isSendToTv) {
        int mytargetCount = 0;
        int adfoxCount = 0;
        int googleCount = 0;
        int imaCount = 0;
        int imaTvCount = 0;

        List<String> sdkTypes = dataAds.getTypeSdkList();

        if (isSendToTv) {
            for (int i = 0; i < sdkTypes.size(); i++) {
                if ("ima_tv".equals(sdkTypes.get(i))) {
                    imaTvCount++;
                }
            }
        } else {
            for (int i = 0; i < sdkTypes.size(); i++) {
                if ("mytarget".equals(sdkTypes.get(i))) mytargetCount++;
                if ("adfox".equals(sdkTypes.get(i))) adfoxCount++;
                if ("google".equals(sdkTypes.get(i))) googleCount++;
                if ("ima".equals(sdkTypes.get(i))) imaCount++;
            }
        }

        if (mytargetCount > 0 || adfoxCount > 0 || googleCount > 0 || imaCount > 0 || imaTvCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The two public entry points differ only in the isMid35 flag, which selects the mid-roll
     * availability check.
     */
    public static void sendSlotAds(boolean isSendToTv, AdvertShowType type, String channelCode, String channelName, DataAds dataAds) {
        sendSlotAds(isSendToTv, type, channelCode, channelName, dataAds, false);
    }

    public static void sendSlotAdsMid35(boolean isSendToTv, AdvertShowType type, String channelCode, String channelName, DataAds dataAds) {
        sendSlotAds(isSendToTv, type, channelCode, channelName, dataAds, true);
    }

    /**
     * Builds {"слот": {"доступен": {режим, положение блока, канал, блок}}}. The блок value is
     * "есть" or "нет" from the availability check, or "ошибка конфига" when dataAds is null.
     */
    private static void sendSlotAds(boolean isSendToTv, AdvertShowType type, String channelCode, String channelName, DataAds dataAds,
                                    boolean isMid35) {
        if (type == null || channelCode == null || channelName == null) {
            return;
        }

        try {
            Map<String, Object> positionDetailsBlock = new HashMap<>();
            positionDetailsBlock.put(advertEventNameMode, advertEventNameVideoTypeOnline);

            // Start has no branch here, so a Start slot is reported without a position key.
            if (type == AdvertShowType.PreRoll) {
                positionDetailsBlock.put(advertEventNamePositionBlock, advertEventNamePreroll);
            } else if (type == AdvertShowType.PostRoll) {
                positionDetailsBlock.put(advertEventNamePositionBlock, advertEventNamePostroll);
            } else if (type == AdvertShowType.Mid35) {
                positionDetailsBlock.put(advertEventNamePositionBlock, advertEventNameMid35);
            }

            // The channel is reported as code and name joined by a colon, for example "42:News".
            positionDetailsBlock.put(advertEventNameChannel, channelCode + ":" + channelName);

            // A null dataAds is not rejected up front; it is reported as a config error instead.
            if (dataAds != null) {
                if (!isMid35) {
                    if (isDataAdsAvailableBlocks(dataAds, isSendToTv)) {
                        positionDetailsBlock.put(advertEventNameBlockMain, advertEventNameBlockExist);
                    } else {
                        positionDetailsBlock.put(advertEventNameBlockMain, advertEventNameBlockNotExist);
                    }
                } else {
                    if (isDataAdsAvailableBlocksOnMid35(dataAds, isSendToTv)) {
                        positionDetailsBlock.put(advertEventNameBlockMain, advertEventNameBlockExist);
                    } else {
                        positionDetailsBlock.put(advertEventNameBlockMain, advertEventNameBlockNotExist);
                    }
                }
            } else {
                positionDetailsBlock.put(advertEventNameBlockMain, advertEventNameBlockError);
            }

            Map<String, Object> positionDetailsMain = new HashMap<>();
            positionDetailsMain.put(advertEventNameSlotEnable, positionDetailsBlock);

            Map<String, Object> properties = new HashMap<>();
            properties.put(advertEventNameSlot, positionDetailsMain);

            sendEvent(properties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as sendSlotAds, but under "недоступен" and with an added причина key from
     * badSlot. A null badSlot adds no cause, and availability always uses the general check, even
     * for Mid35.
     */
    public static void sendSlotAdsBad(boolean isSendToTv, AdvertShowType type, String channelCode, String channelName, AdvertBadSlot badSlot,
                                      DataAds dataAds) {
        if (type == null || channelCode == null || channelName == null) {
            return;
        }

        try {
            Map<String, Object> positionDetailsBlock = new HashMap<>();
            positionDetailsBlock.put(advertEventNameMode, advertEventNameVideoTypeOnline);

            if (type == AdvertShowType.PreRoll) {
                positionDetailsBlock.put(advertEventNamePositionBlock, advertEventNamePreroll);
            } else if (type == AdvertShowType.PostRoll) {
                positionDetailsBlock.put(advertEventNamePositionBlock, advertEventNamePostroll);
            } else if (type == AdvertShowType.Mid35) {
                positionDetailsBlock.put(advertEventNamePositionBlock, advertEventNameMid35);
            }

            if (badSlot == AdvertBadSlot.Subscription) {
                positionDetailsBlock.put(advertEventNameSlotCause, advertEventNameCauseSubcription);
            } else if (badSlot == AdvertBadSlot.Timeout) {
                positionDetailsBlock.put(advertEventNameSlotCause, advertEventNameCauseTimeout);
            } else if (badSlot == AdvertBadSlot.Unavailable) {
                positionDetailsBlock.put(advertEventNameSlotCause, advertEventNameCauseUnavailable);
            }

            if (dataAds != null) {
                if (isDataAdsAvailableBlocks(dataAds, isSendToTv)) {
                    positionDetailsBlock.put(advertEventNameBlockMain, advertEventNameBlockExist);
                } else {
                    positionDetailsBlock.put(advertEventNameBlockMain, advertEventNameBlockNotExist);
                }
            } else {
                positionDetailsBlock.put(advertEventNameBlockMain, advertEventNameBlockError);
            }

            positionDetailsBlock.put(advertEventNameChannel, channelCode + ":" + channelName);

            Map<String, Object> positionDetailsMain = new HashMap<>();
            positionDetailsMain.put(advertEventNameSlotDisabled, positionDetailsBlock);

            Map<String, Object> properties = new HashMap<>();
            properties.put(advertEventNameSlot, positionDetailsMain);

            sendEvent(properties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"показан": {режим, тип блока, положение блока, nameNetworkShow: channel}}. The
     * network name itself becomes a key, so network "ima" on channel "42:News" adds "ima" ->
     * "42:News". A null blockType is accepted and only omits тип блока.
     */
    public static void sendShowAds(boolean isSendToTv, AdvertShowType type, AdvertBlockType blockType, String nameNetworkShow,
                                   String channelCode, String channelName) {
        if (type == null || nameNetworkShow == null || channelCode == null || channelName == null) {
            return;
        }

        try {
            Map<String, Object> positionDetailsBlock = new HashMap<>();
            positionDetailsBlock.put(advertEventNameMode, advertEventNameVideoTypeOnline);

            if (blockType == AdvertBlockType.Interstitial) {
                positionDetailsBlock.put(advertTypeBlock, advertTypeBlockInterstitial);
            } else if (blockType == AdvertBlockType.Video) {
                positionDetailsBlock.put(advertTypeBlock, advertTypeBlockVideo);
            } else if (blockType == AdvertBlockType.Banner) {
                positionDetailsBlock.put(advertTypeBlock, advertTypeBlockBanner);
            }

            if (type == AdvertShowType.PreRoll) {
                positionDetailsBlock.put(advertEventNamePositionBlock, advertEventNamePreroll);
            } else if (type == AdvertShowType.PostRoll) {
                positionDetailsBlock.put(advertEventNamePositionBlock, advertEventNamePostroll);
            } else if (type == AdvertShowType.Mid35) {
                positionDetailsBlock.put(advertEventNamePositionBlock, advertEventNameMid35);
            } else if (type == AdvertShowType.Start) {
                positionDetailsBlock.put(advertEventNamePositionBlock, advertEventNameStart);
            }

            positionDetailsBlock.put(nameNetworkShow, channelCode + ":" + channelName);

            Map<String, Object> properties = new HashMap<>();
            properties.put(advertEventNameShow, positionDetailsBlock);

            sendEvent(properties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A click on the details link is sent as the flat map {"клик сайт": detailsName}.
     */
    public static void sendMoreDetails(boolean isSendToTv, String detailsName) {
        if (detailsName == null) {
            return;
        }

        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put(advertEventNameMoreDetails, detailsName);
            sendEvent(properties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A click on the disable option is sent as the flat map {"клик отключение": purchaiseName}.
     */
    public static void sendPurchaise(boolean isSendToTv, String purchaiseName) {
        if (purchaiseName == null) {
            return;
        }

        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put(advertEventNamePurchase, purchaiseName);
            sendEvent(properties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The four quartile senders differ only in the key (25%, 50%, 75% or 100%) they pass to
     * sendQuartile, which sends {key: quartileValue}.
     */
    public static void sendFirstQuartile(boolean isSendToTv, String quartileValue) {
        sendQuartile(isSendToTv, firstQuartile, quartileValue);
    }

    public static void sendMidQuartile(boolean isSendToTv, String quartileValue) {
        sendQuartile(isSendToTv, midQuartile, quartileValue);
    }

    public static void sendThirdQuartile(boolean isSendToTv, String quartileValue) {
        sendQuartile(isSendToTv, thirdQuartile, quartileValue);
    }

    public static void sendCompleteQuartile(boolean isSendToTv, String quartileValue) {
        sendQuartile(isSendToTv, endQuartile, quartileValue);
    }

    /**
     * Skip reports are flat: {"пропущен": skippedInfo}.
     */
    public static void sendSkipped(boolean isSendToTv, String skippedInfo) {
        if (skippedInfo == null) {
            return;
        }

        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put(skippedName, skippedInfo);
            sendEvent(properties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The generic error nests the network under the error label: {"ошибка": {networkName:
     * errorKey}}.
     */
    public static void sendError(boolean isSendToTv, String networkName, String errorKey) {
        if (networkName == null || errorKey == null) {
            return;
        }

        try {
            Map<String, Object> mainProperties = new HashMap<>();

            Map<String, Object> properties = new HashMap<>();
            properties.put(networkName, errorKey);

            mainProperties.put(errorName, properties);
            sendEvent(mainProperties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A show failure of the given kind, sent as {"ошибка показа": {networkName: errorKey}}.
     */
    public static void sendError(boolean isSendToTv, String networkName, String errorKey, ErrorAdsEnum errorAds) {
        // errorAds only has to be non-null; its value does not change the payload, which goes
        // under "ошибка показа" instead of "ошибка".
        if (networkName == null || errorKey == null || errorAds == null) {
            return;
        }

        try {
            Map<String, Object> mainProperties = new HashMap<>();

            Map<String, Object> properties = new HashMap<>();
            properties.put(networkName, errorKey);

            mainProperties.put(errorWatchName, properties);
            sendEvent(mainProperties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An available banner slot, with the orientation of an app-open ad (AppOpenAd constants), sent
     * as {"слот баннер": {"доступен": {положение блока, ориентация}}}.
     */
    public static void sendSlotBannerAds(int orientation, BannerPosition position, boolean isSendToTv) {
        // position only has to be non-null; the reported position is always "старт".
        if (position == null) {
            return;
        }

        try {
            Map<String, Object> positionDetailsBlock = new HashMap<>();
            positionDetailsBlock.put(advertEventNamePositionBlock, advertEventNameStart);
            // Only the landscape constant gives "горизонтальная"; any other orientation value,
            // including unknown ones, is reported as "вертикальная".
            if (orientation == AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE) {
                positionDetailsBlock.put(slotBannerOrientation, slotBannerOrientationLandscape);
            } else {
                positionDetailsBlock.put(slotBannerOrientation, slotBannerOrientationPortaint);
            }

            Map<String, Object> positionDetailsMain = new HashMap<>();
            positionDetailsMain.put(advertEventNameSlotEnable, positionDetailsBlock);

            Map<String, Object> properties = new HashMap<>();
            properties.put(slotBannerName, positionDetailsMain);

            sendEvent(properties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null value drops the report; quartileName always comes from one of the four public
     * wrappers.
     */
    private static void sendQuartile(boolean isSendToTv, String quartileName, String quartileValue) {
        if (quartileName == null || quartileValue == null) {
            return;
        }

        try {
            Map<String, Object> mainProperties = new HashMap<>();
            mainProperties.put(quartileName, quartileValue);
            sendEvent(mainProperties, isSendToTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single outlet for every sender. The same properties go under "Показ рекламы TV" when
     * isSendToTv is true and under "Показ рекламы" otherwise; a reporting failure is printed and
     * swallowed.
     */
    private static void sendEvent(Map<String, Object> properties, boolean isSendToTv) {
        try {
            if (isSendToTv) {
                YandexMetrica.reportEvent(advertEventNameTvMain, properties);
            } else {
                YandexMetrica.reportEvent(advertEventNameMain, properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
