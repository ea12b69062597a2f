/*
 * Reports app usage to Yandex AppMetrica through static methods. Each method fills a new HashMap
 * of parameters and passes it to YandexMetrica.reportEvent under one of the event-name constants.
 * Most of the maps include the static MainActivity.device_id. Watch-start and watch-time reports
 * go through public TV and non-TV wrappers that only fix a platform flag. These call private
 * builders that split the attributes into single-entry maps and group them into lists under a
 * "summary" key and a channel-based key. The class keeps no state between calls; some methods
 * catch and print any exception, while others let it propagate to the caller.
 */
package alnera.ru.ctv.Statitics;

import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import alnera.ru.ctv.Constants.Enums.BottomBarEvent;
import alnera.ru.ctv.Constants.Enums.MoreAction;
import alnera.ru.ctv.MainActivity;
import alnera.ru.ctv.VideoPlayer.Players.Strategy.PlayerType;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.EpgProgramm;

/**
 * All members are static and there are no instance fields, so callers invoke the methods on the
 * class directly.
 */
public class ApplicationStatisticsReporter {
    ///Ключи и значения для объекта, в котором передаются характеристики просмотра
    private static final String watchTime_streamName = "поток";
    /**
     * This constant and the next four are the possible values under the stream key. The "наш cdn"
     * value is the default when no other case matches.
     */
    private static final String  watchTime_outVideoStreamName = "внешний видеопоток";
    private static final String  watchTime_outCDNName = "внешний cdn";
    private static final String  watchTime_ourCDNName = "наш cdn";
    private static final String  watchTime_webviewName = "вебвью";
    private static final String  watchTime_outPlayerName = "внешний плеер";
    /**
     * Only the watch-time event carries the stream timezone; the watch-start event sends only the
     * user timezone.
     */
    private static final String watchTime_timezoneStreamName = "таймзона потока";
    private static final String watchTime_timezoneUserName = "таймзона польз";
    /**
     * Values for the display key, chosen in sendTimeWatchingBase in the order cast, sound, window,
     * video.
     */
    private static final String watchTime_displayName = "отображение";
    private static final String  watchTime_displayCast = "chromecast";
    private static final String  watchTime_displayPIP = "окно";
    private static final String  watchTime_diaplayVideo = "видео";
    private static final String  watchTime_displaySound = "звук";
    /**
     * The platform key is shared by both watch builders and by the bottom-bar tab event, always
     * with one of the two platform values below.
     */
    private static final String watchTime_platform = "платформа";
    private static final String watchTime_android = "android";
    private static final String watchTime_androidtv = "android.tv";
    /**
     * Key of the list that holds every attribute of a watch event; the other key in those events
     * is built from the channel.
     */
    private static final String watchTime_summary = "summary";
    private static final String epgProgram_name = "программа";
    /**
     * Also the marker that dateFormatTimeStamp returns on failure, which is why
     * sendStartWatchingBase compares the formatted time against it.
     */
    private static final String epgProgram_error = "epg отсутсвует";
    /**
     * Key for the player type, with three possible values. The value depends only on playerType,
     * unlike the stream value, which outPlayer also affects.
     */
    private static final String playerType_name = "тип плеера";
    private static final String playerType_extend = "продвинутый";
    private static final String playerType_web = "вебвью";
    private static final String playerType_valvoro = "витрина";
    /**
     * The channel id goes under this key in watch-start and watch-time events; the channel and
     * favourite events use a plain "id" key instead.
     */
    private static final String channelId_name = "id канала";
    private static final String modePlayer_name = "режим";
    /**
     * The only mode value; modePlayer_name is always paired with it.
     */
    private static final String modePlayer_online = "онлайн";

    ///Названия событий в яндекс-метрике
    private static final String initBilling = "Инициализация биллинга";
    /**
     * Event names are the first argument to reportEvent. watchScreen is shared by the TV-program
     * and settings screens, and bottomBar by both sendBottomBarEvent overloads, so the parameters
     * are what tell those events apart.
     */
    private static final String buyPurchase = "Покупка подписки";
    private static final String startApp = "Создание приложения";
    private static final String sendDomainCtv = "Запрос на домен CTV";
    private static final String sendDomainPl = "Запрос на домен";
    private static final String tvChannelsList = "Список телепередач";
    private static final String watchScreen = "Просмотр экрана";
    private static final String moveOnChannel = "Переход на канал";
    private static final String startWatching = "Старт просмотра";
    private static final String watchTimeName = "Время просмотра";
    private static final String startWatchingWindowInWindow = "Старт окна-в-окне";
    private static final String startChromecast = "Старт Chromecast";
    private static final String aboutApp = "Просмотр экрана \"О приложении\"";
    private static final String goWindow = "Переход на экран";
    private static final String addFavorite = "Добавление в избранное";
    private static final String delFavorite = "Удаление из избранного";
    private static final String bottomBar = "Таббар";

    /**
     * Two-digit day, month and year, then a 24-hour hour and minute, separated by a comma.
     * dateFormatTimeStamp uses it for the EPG start time.
     */
    private static String date_pattern = "dd.MM.yy,HH:mm";

    ///Покупка подписки
    public static void buyPurchase(String purchaseId, String status, boolean isOtherVideo) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("id_device", MainActivity.device_id);

            params.put("Идентификатор подписки", purchaseId);
            params.put("Статус", status);
            params.put("Переход из видео", isOtherVideo);

            YandexMetrica.reportEvent(buyPurchase, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The code string goes under the status key and isBuy is stored as a Boolean. Exceptions are
     * printed and swallowed.
     */
    public static void initBilling(boolean isBuy, String code) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("id_device", MainActivity.device_id);

            params.put("Статус", code);
            params.put("Показывать рекламу", isBuy);

            YandexMetrica.reportEvent(initBilling, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Sends the event name alone: no parameters, no device id and no try/catch.
     */
    public static void sendStartApp() {
        YandexMetrica.reportEvent(startApp);
    }


    /**
     * ctvDomain picks the domain label, the placeholder that replaces a null error, and which of
     * the two event names is used.
     */
    public static void sendLoadDomain(boolean success, boolean ctvDomain, String error) {
        try {
            // Example: success true, ctvDomain false, error null gives error "Без ошибки Second",
            // domain "pl." and status "Успешно", reported under sendDomainPl.
            if(error==null){
                if (ctvDomain){
                    error = "Без ошибки Main";
                } else {
                    error = "Без ошибки Second";
                }
            }

            String domen;
            if (ctvDomain){
                domen = "ctv.";
            } else {
                domen = "pl.";
            }

            String status;
            if (!success){
                status = "Запрос не удался";
            } else {
                status = "Успешно";
            }

            Map<String, Object> event = new HashMap<>();
            event.put("id_device",MainActivity.device_id);
            event.put("домен",domen);
            event.put("статус запроса", status);
            event.put("ошибка",error);
            if (ctvDomain) {
                YandexMetrica.reportEvent(sendDomainCtv, event);
            } else {
                YandexMetrica.reportEvent(sendDomainPl, event);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * The screen value "Список телеканалов" differs from the event name constant tvChannelsList,
     * which holds the TV-programs wording.
     */
    public static void sendTvChannelList() {
            try {
                Map<String, Object> event = new HashMap<>();
                event.put("id_device",MainActivity.device_id);
                event.put("экран", "Список телеканалов");
                YandexMetrica.reportEvent(tvChannelsList, event);
            } catch (Exception e){
                e.printStackTrace();
            }

    }
    /**
     * Not wrapped in try/catch, so a null channel throws a NullPointerException into the caller.
     */
    public static void sendMoveOnChannel(Channel channel) {
        Map<String, Object> event = new HashMap<>();
        event.put("id_device",MainActivity.device_id);
        event.put("id", channel.getId());
        event.put("имя", channel.getName_ru());
        YandexMetrica.reportEvent(moveOnChannel, event);
    }
    /**
     * Shares the watchScreen event name with sendWatchScreenSettings; only the "экран" value tells
     * the two screens apart.
     */
    public static void sendWatchScreenTvProgram() {
        Map<String, Object> event = new HashMap<>();
        event.put("id_device",MainActivity.device_id);
        event.put("экран", "Список телепередач");
        YandexMetrica.reportEvent(watchScreen, event);
    }

    /**
     * TV variant: it differs from sendStartWatching only in passing true, which makes the platform
     * "android.tv".
     */
    public static void sendStartWatchingTv(EpgProgramm epg,String channel_id,
                                           String channel_name, PlayerType playerType,
                                           boolean fromExternalCdn, boolean outPlayer, boolean outVideoStream, String timezoneName, int hourSub) {
        sendStartWatchingBase(true, epg,channel_id, channel_name,
                playerType,fromExternalCdn,outPlayer,outVideoStream,timezoneName, hourSub);
    }

    /**
     * Phone variant: passes false, so the platform is reported as "android".
     */
    public static void sendStartWatching(EpgProgramm epg,String channel_id,
                                         String channel_name, PlayerType playerType,
                                         boolean fromExternalCdn, boolean outPlayer, boolean outVideoStream, String timezoneName, int hourSub) {
        sendStartWatchingBase(false, epg,channel_id, channel_name,
                playerType,fromExternalCdn,outPlayer,outVideoStream,timezoneName, hourSub);
    }

    /**
     * Builds the watch-start event from seven single-entry maps plus a second, shorter list keyed
     * by channel_name. Any exception is printed and nothing is reported.
     */
    private static void sendStartWatchingBase(boolean tv, EpgProgramm epg,String channel_id,
                                              String channel_name, PlayerType playerType,
                                              boolean fromExternalCdn, boolean outPlayer, boolean outVideoStream, String timezoneName, int hourSub) {
        try {
            // A null id, name or timezone means nothing is reported. epg and playerType may be
            // null: epg gets the error marker and playerType falls to the default branches.
            if (channel_id==null||channel_name==null||timezoneName==null){
                return;
            }
            ///Поток
            Map<String, Object> stream = new HashMap<>();
            String valueStream = watchTime_ourCDNName;
            // With outPlayer set, none of these checks run and valueStream keeps its default.
            // Otherwise the player type is checked before outVideoStream, and outVideoStream
            // before fromExternalCdn.
            if (!outPlayer) {
                // Example: outPlayer false, playerType neither ValvoroPlayer nor WebView,
                // outVideoStream false and fromExternalCdn true give "внешний cdn".
                if (playerType == PlayerType.ValvoroPlayer) {
                    valueStream = watchTime_outPlayerName;
                } else if (playerType == PlayerType.WebView){
                    valueStream = watchTime_webviewName;
                } else if (outVideoStream) {
                    valueStream = watchTime_outVideoStreamName;
                } else if (fromExternalCdn) {
                    valueStream = watchTime_outCDNName;
                }
            }
            stream.put(watchTime_streamName, valueStream);

            ///Таймзона пользователя
            Map<String, Object> timezone_user = new HashMap<>();
            timezone_user.put(watchTime_timezoneUserName, timezoneName);

            ///платформа
            Map<String, Object> platform = new HashMap<>();
            if (tv) {
                platform.put(watchTime_platform, watchTime_androidtv);
            }
            else {
                platform.put(watchTime_platform, watchTime_android);
            }

            ///Работающая программа со сдвигом времени на hourSub часов
            Map<String, Object> programm = new HashMap<>();
            // A missing program and an unparsable start time both produce the same "epg
            // отсутсвует" value.
            if (epg == null){
                programm.put(epgProgram_name, epgProgram_error);
            } else {
                // hourSub is added as whole hours before formatting, so the reported time is
                // shifted from GMT by that amount.
                String time = dateFormatTimeStamp(epg.getTimestart(),hourSub);
                if(time.trim().equals(epgProgram_error)){
                    programm.put(epgProgram_name,epgProgram_error);
                } else {
                    // Produces "<dd.MM.yy,HH:mm> <title>: <channel name>"; a null title appears as
                    // the text "null".
                    String res = time + " " + epg.getTitle() + ": " + channel_name;
                    programm.put(epgProgram_name, res);
                }
            }

            ///id канала
            Map<String, Object> channel = new HashMap<>();
            channel.put(channelId_name, channel_id);

            ///Тип плеера и его значение (витрина/вебвью/продвинутый)
            Map<String, Object> player = new HashMap<>();
            String playerTypeValue;
            // A null playerType reaches the last branch and is reported as "продвинутый".
            if(playerType == PlayerType.ValvoroPlayer){
                playerTypeValue = playerType_valvoro;
            } else if(playerType == PlayerType.WebView){
                playerTypeValue = playerType_web;
            } else {
                playerTypeValue = playerType_extend;
            }
            player.put(playerType_name,playerTypeValue);

            ///Режим (в любом случае онлайн)
            Map<String, Object> modePlayer = new HashMap<>();
            // Mode is never anything but "онлайн" here.
            modePlayer.put(modePlayer_name,modePlayer_online);

            //Summary и запись в общем виде
            List< Map<String, Object>> arr = new ArrayList< Map<String, Object>>();
            arr.add(stream);
            arr.add(timezone_user);
            arr.add(platform);
            arr.add(programm);
            arr.add(channel);
            arr.add(player);
            arr.add(modePlayer);

            ///Видео и его значение
            List< Map<String, Object>> arr1 = new ArrayList< Map<String, Object>>();
            arr1.add(modePlayer);
            arr1.add(player);

            Map<String, Object> param = new HashMap<>();
            param.put(watchTime_summary,arr);
            // The channel name itself is the key, so two channels that share a name produce the
            // same key.
            param.put(channel_name,arr1);
            YandexMetrica.reportEvent(startWatching,param);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Treats the input as seconds since the epoch, adds offset hours and formats the result in
     * GMT. Example: "3600" with offset 2 gives 3,600,000 + 7,200,000 = 10,800,000 ms, which
     * formats with the time 03:00.
     */
    private static String dateFormatTimeStamp(String millisec, int offset) {
        int s = 1000;
        int m = 60 * s;
        int h = 60 * m;

        String dateConvert;

        // Converts whole hours to milliseconds: each hour is 3,600,000.
        offset = h * offset;

        try {
            SimpleDateFormat format = new SimpleDateFormat(date_pattern, Locale.ENGLISH);
            // Formatting in GMT makes the result independent of the device timezone, so offset is
            // the only shift applied.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Despite the parameter name, the parsed value is multiplied by 1000, so it is read as
            // seconds.
            long unix_seconds = Long.parseLong(millisec);
            Date date = new Date((unix_seconds*s) + offset);
            dateConvert = format.format(date.getTime());
            return dateConvert;
        } catch (Exception e) {
            String error = epgProgram_error;
            return error;
        }
    }

    /**
     * TV variant of the watch-time report; passes tv = true.
     */
    public static void sendTimeWatchingTv(String channel_id,
                                          String channel_name, PlayerType playerType,
                                          boolean windowPlayer, boolean display, boolean fromExternalCdn,
                                          boolean outPlayer, boolean outVideoStream, String timezoneUser, String timezoneStream) {
        sendTimeWatchingBase(channel_id, true, channel_name, playerType, windowPlayer,
                display, fromExternalCdn, outPlayer,outVideoStream, timezoneUser,timezoneStream);
    }

    /**
     * Phone variant of the watch-time report; passes tv = false.
     */
    public static void sendTimeWatching(String channel_id,
                                        String channel_name, PlayerType playerType,
                                        boolean windowPlayer, boolean display, boolean fromExternalCdn,
                                        boolean outPlayer, boolean outVideoStream, String timezoneUser, String timezoneStream) {
        sendTimeWatchingBase(channel_id, false, channel_name, playerType, windowPlayer,
                display, fromExternalCdn, outPlayer,outVideoStream, timezoneUser,timezoneStream);
    }

    /**
     * Builds the watch-time event from five attribute maps arranged into two lists. No duration or
     * timestamp is added to the parameters here.
     */
    private static void sendTimeWatchingBase(String channel_id, boolean tv,
                                             String channel_name, PlayerType playerType,
                                             boolean windowPlayer, boolean display, boolean fromExternalCdn,
                                             boolean outPlayer, boolean outVideoStream, String timezoneUser, String timezoneStream) {

        try {
            // All four strings are required; if any is null, the method returns without reporting.
            if (channel_name==null||timezoneUser==null||channel_id==null||timezoneStream==null){
                return;
            }
            ///Поток
            Map<String, Object> stream = new HashMap<>();
            String valueStream = watchTime_ourCDNName;
            if (!outPlayer) {
                if (playerType == PlayerType.ValvoroPlayer) {
                    valueStream = watchTime_outPlayerName;
                } else if (playerType == PlayerType.WebView){
                    valueStream = watchTime_webviewName;
                } else if (outVideoStream) {
                    valueStream = watchTime_outVideoStreamName;
                } else if (fromExternalCdn) {
                    valueStream = watchTime_outCDNName;
                }
            }
            stream.put(watchTime_streamName, valueStream);

            ///Таймзона пользователя
            Map<String, Object> timezone_user_value = new HashMap<>();
            timezone_user_value.put(watchTime_timezoneUserName, timezoneUser);

            ///Таймзона потока
            Map<String, Object> timezone_stream_value = new HashMap<>();
            timezone_stream_value.put(watchTime_timezoneStreamName, timezoneStream);

            ///Отображение
            Map<String, Object> display_user_value = new HashMap<>();
            String whatDisplay;
            // The cast flag wins over everything, then outPlayer, then the window flag. Example:
            // display false, outPlayer true, windowPlayer true gives "звук".
            if (display) {
                whatDisplay = watchTime_displayCast;
            } else if (outPlayer) {
                whatDisplay = watchTime_displaySound;
            } else if (windowPlayer){
                whatDisplay = watchTime_displayPIP;
            } else {
                whatDisplay = watchTime_diaplayVideo;
            }
            display_user_value.put(watchTime_displayName, whatDisplay);

            ///Платформа
            Map<String, Object> platform = new HashMap<>();
            if (tv) {
                platform.put(watchTime_platform, watchTime_androidtv);
            }
            else {
                platform.put(watchTime_platform, watchTime_android);
            }

            ///id канала
            Map<String, Object> channel = new HashMap<>();
            channel.put(channelId_name, channel_id);



            // The summary list carries the channel id but not the stream timezone; the per-channel
            // list below does the reverse.
            List< Map<String, Object>> arr1 = new ArrayList< Map<String, Object>>();
            arr1.add(timezone_user_value);
            arr1.add(stream);
            arr1.add(display_user_value);
            arr1.add(platform);
            arr1.add(channel);

            List< Map<String, Object>> arr2 = new ArrayList< Map<String, Object>>();
            arr2.add(timezone_stream_value);
            arr2.add(timezone_user_value);
            arr2.add(stream);
            arr2.add(display_user_value);
            arr2.add(platform);


            Map<String, Object> param = new HashMap<>();
            param.put(watchTime_summary,arr1);
            // The key combines name and id, e.g. "First:12", so channels with the same name stay
            // separate here, unlike in the watch-start event.
            param.put(channel_name + ":" + channel_id,arr2);
            YandexMetrica.reportEvent(watchTimeName,param);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the reportEvent overload that takes a string, so the channel name alone is the payload,
     * with no device id. A null channel throws to the caller.
     */
    public static void sendWindowInWindow(Channel channel) {
        YandexMetrica.reportEvent(startWatchingWindowInWindow, channel.getName_ru());
    }
    /**
     * Same payload form as sendWindowInWindow, under the Chromecast event name.
     */
    public static void sendChromeCast(Channel channel) {
        YandexMetrica.reportEvent(startChromecast, channel.getName_ru());
    }
    /**
     * The screen parameter repeats what the aboutApp event name already says. There is no
     * try/catch around the map building or the report.
     */
    public static void sendAboutApp() {
        Map<String, Object> event = new HashMap<>();
        event.put("id_device",MainActivity.device_id);
        event.put("экран", "О приложении");
        YandexMetrica.reportEvent(aboutApp, event);
    }

    /**
     * Same event name as sendWatchScreenTvProgram; only the "экран" value differs.
     */
    public static void sendWatchScreenSettings() {
        try {
            Map<String, Object> event = new HashMap<>();
            event.put("id_device",MainActivity.device_id);
            event.put("экран", "Найстройки");
            YandexMetrica.reportEvent(watchScreen, event);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The only map-based event here that omits id_device; it uses the goWindow event name.
     */
    public static void sendDevMail() {
        Map<String, Object> event = new HashMap<>();
        event.put("экран", "Написать разработчику");
        YandexMetrica.reportEvent(goWindow, event);
    }
    /**
     * Same parameters as sendMoveOnChannel; only the event name differs. A null channel throws.
     */
    public static void sendAddFavorite(Channel channel) {
        Map<String, Object> event = new HashMap<>();
        event.put("id_device",MainActivity.device_id);
        event.put("id", channel.getId());
        event.put("имя", channel.getName_ru());
        YandexMetrica.reportEvent(addFavorite, event);
    }
    /**
     * Mirror of sendAddFavorite under the delFavorite event name, with the same null-channel
     * behaviour.
     */
    public static void sendDelFavorite(Channel channel) {
        Map<String, Object> event = new HashMap<>();
        event.put("id_device",MainActivity.device_id);
        event.put("id", channel.getId());
        event.put("имя", channel.getName_ru());
        YandexMetrica.reportEvent(delFavorite, event);
    }

    /**
     * A button of the "more" screen, sent as {"id_device", "кнопка": action name}.
     */
    public static void sendBottomBarEvent(MoreAction action) {
        Map<String, Object> event = new HashMap<>();
        event.put("id_device", MainActivity.device_id);
        // name() sends the enum constant's declared identifier, so renaming a constant changes the
        // reported value.
        event.put("кнопка", action.name());
        YandexMetrica.reportEvent(bottomBar, event);
    }

    /**
     * A bottom-bar tab, sent as {"id_device", "вкладка": tab name, "платформа"}.
     */
    public static void sendBottomBarEvent(BottomBarEvent tab, boolean tvMode) {
        Map<String, Object> event = new HashMap<>();
        event.put("id_device", MainActivity.device_id);
        event.put("вкладка", tab.name());
        // The tvMode flag picks the platform value the same way the tv flag does in the watch
        // builders.
        event.put(watchTime_platform, tvMode ? watchTime_androidtv : watchTime_android);
        YandexMetrica.reportEvent(bottomBar, event);
    }

}
