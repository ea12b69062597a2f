/*
 * Sends named analytics events through the YandexMetrica library, one static method per user or
 * app action, with no instances or state of its own. Most methods build a map of parameters tagged
 * with the shared MainActivity.device_id and hand it to YandexMetrica.reportEvent with one of the
 * private event-name constants. The three watching-related reporters (ChromeCast, stop watching,
 * picture-in-picture) also add the current EPG programme, the current Unix time and a time string
 * derived from the user's timezone setting. Only the billing, domain and stop-watching reporters
 * catch exceptions; the others let any failure reach their caller.
 */
package alnera.ru.ctvshka.statistics;

import android.content.Context;

import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

import alnera.ru.ctvshka.MainActivity;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TimeEpg;

public class Reporter {

    /**
     * Event names as reported to the analytics library; the Russian text is the key that groups
     * events in reports, so changing a value starts a separate event series. Several methods share
     * one name and tell their events apart only through a parameter.
     */
    private static final String aboutApp = "Просмотр экрана \"О приложении\"";
    private static final String addFavorite = "Добавление в избранное";
    private static final String answerAds = "Показ рекламного инвентаря - ответ";
    private static final String buyPurchase = "Покупка подписки";
    private static final String chromeCast = "Старт \"ChromeCast\"";
    private static final String clickAds = "Показ рекламного инвентаря - клик";
    private static final String closeAds = "Показ рекламного инвентаря - закрытие";
    private static final String delFavorite = "Удаление из избранного";
    /**
     * Shared by sendDevMail and sendGoWindow, which differ only in their parameter maps.
     */
    private static final String goWindow = "Переход на экран";
    private static final String initBilling = "Инициализация биллинга";
    private static final String moveOnChannel = "Переход на канал";
    private static final String requestAds = "Показ рекламного инвентаря - запрос";
    private static final String sendDomain = "Запрос на домен";
    private static final String showAds = "Показ рекламного инвентаря - показ рекламы";
    private static final String startApp = "Создание приложения";
    private static final String startWatching = "Старт просмотра";
    private static final String stopWatching = "Стоп просмотра";
    private static final String tvChannelsList = "Список телепередач";
    /**
     * Shared by sendWatchScreenSettings and sendWatchScreenTvProgram, which are distinguished by
     * the "экран" parameter.
     */
    private static final String watchScreen = "Просмотр экрана";
    private static final String windowInWindow = "Старт \"Окно в окне\"";

    // Покупка и инициализация билинга

    public static void buyPurchase(String id, String status){
        // The whole report sits inside a try, so a failure while building or sending the event is
        // printed and swallowed rather than interrupting the purchase flow that called it.
        try{
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("id_device", MainActivity.device_id);
            eventValue.put("Идентификатор подписки", id);
            eventValue.put("Статус", status);
            YandexMetrica.reportEvent(buyPurchase, eventValue);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void initBilling(boolean button, String status){
        try{
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("id_device", MainActivity.device_id);
            eventValue.put("Статус", status);
            // The boolean goes into the map as a Boolean object, so it is reported as a true/false
            // value rather than as text.
            eventValue.put("Показывать рекламу", button);
            YandexMetrica.reportEvent(initBilling, eventValue);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    // О приложении
    public static void sendAboutApp(){
        // The device id is read from MainActivity's static field at call time, so events sent
        // before that field is set carry whatever value it holds then.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        eventValue.put("экран", "О приложении");
        YandexMetrica.reportEvent(aboutApp, eventValue);
    }

    // Добавил в избранное
    public static void sendAddFavorite(Channel mChannelForAddFavorite){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        // The channel must be non-null: with no try here, a null channel throws
        // NullPointerException to the caller and nothing is reported.
        eventValue.put("id", mChannelForAddFavorite.getId());
        eventValue.put("имя", mChannelForAddFavorite.getName_ru());
        YandexMetrica.reportEvent(addFavorite, eventValue);
    }

    // Показ рекламного инвентаря - ответ
    public static void sendAnswerAds(int id, String idName, String sdk, String code){
        // The four ad reporters (request, answer, show, click/close) share the position, position
        // name and sdk keys so their events can be joined per placement; only answer adds "answer"
        // and only show adds "cache".
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        eventValue.put("position", id);
        eventValue.put("position name", idName);
        eventValue.put("sdk", sdk);
        eventValue.put("answer", code);
        // передача данных
        YandexMetrica.reportEvent(answerAds, eventValue);
    }


    // Старт "ChromeCast"
    public static void sendChromeCast(Context context, Channel mChannelWhatWatch){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        eventValue.put("id", mChannelWhatWatch.getId());
        eventValue.put("канал", mChannelWhatWatch.getName_ru());

        // A missing current programme is recorded as the marker "epg_error" instead of failing, so
        // the event is still sent when EPG data is absent.
        EpgProgramm mEpgProgrammHere = mChannelWhatWatch.getCurrentProgram();

        if(mEpgProgrammHere == null) {
            eventValue.put("программа", "epg_error");
        } else {
            // The programme start is parsed as whole seconds and shifted by 10800 seconds (three
            // hours). A non-numeric start string throws NumberFormatException here, and this
            // method does not catch it. Example: start "1000" gives 11800, reported as "11800
            // Title".
            long timeStart = Long.parseLong(mEpgProgrammHere.getTimestart()) + 10800L;
            String titleProgram =  timeStart + " " + mEpgProgrammHere.getTitle();
            eventValue.put("программа", titleProgram);
        }

        // Raw device time in whole seconds, with no timezone shift, unlike the programme start
        // above.
        long unixTime = System.currentTimeMillis() / 1000L;
        eventValue.put("время", unixTime);

        // Takes the hour part before the first colon of the timezone setting; Integer.parseInt
        // accepts a leading sign. Example: "+05:00" gives "+05", which parses to 5, and "-02:00"
        // gives -2. A setting with no colon is parsed whole and will usually throw.
        int hours = Integer.valueOf(Integer.parseInt(SettingsManager.getTimeZone(context).split(":")[0]));
        // Offset in seconds between a three-hour reference and the user's zone. Example: hours 5
        // gives (3-5)*3600 = -7200, and hours -2 gives 18000. The result is passed to
        // TimeEpg.getTimes to build the "время просмотра" string.
        int sec = (3 - hours) * 60 * 60;
        String timeNow = TimeEpg.getTimes(sec);
        eventValue.put("время просмотра", timeNow);

        YandexMetrica.reportEvent(chromeCast, eventValue);
    }


    // Показ рекламного инвентаря - клик
    public static void sendClickAds(int id, String idName, String sdk){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        eventValue.put("position", id);
        eventValue.put("position name", idName);
        eventValue.put("sdk", sdk);
        // передача данных
        YandexMetrica.reportEvent(clickAds, eventValue);
    }

    // Показ рекламного инвентаря - закрытие рекламы
    public static void sendCloseAds(int id, String idName, String sdk){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        eventValue.put("position", id);
        eventValue.put("position name", idName);
        eventValue.put("sdk", sdk);
        // передача данных
        YandexMetrica.reportEvent(closeAds, eventValue);
    }

    // Удалил из избранного
    public static void sendDelFavorite(Channel mChannelForAddFavorite){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        eventValue.put("id", mChannelForAddFavorite.getId());
        eventValue.put("имя", mChannelForAddFavorite.getName_ru());
        YandexMetrica.reportEvent(delFavorite, eventValue);
    }

    // Отправка сообщения разработчикам
    public static void sendDevMail(){
        // Unlike the other screen reports, this map carries only the screen label and no device
        // id.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("экран", "Написать разработчику");
        YandexMetrica.reportEvent(goWindow, eventValue);
    }

    public static void sendGoWindow(){
        Map<String, Object> eventValue = new HashMap<>();
        // Reports the goWindow event with only the device id, so these events cannot be told apart
        // by screen.
        eventValue.put("id_device", MainActivity.device_id);
        YandexMetrica.reportEvent(goWindow, eventValue);
    }

    // Проверка домена
    public static void sendLoadDomain(boolean status, boolean mainServer, String code) {
        // The try guards the whole report, so the domain-check path never fails because of
        // analytics.
        try{
            String localError, localDomain, statusReport;

            // A null code means no error; its placeholder text records which server was checked.
            // Example: code null with mainServer false gives "Без ошибки Second", while a non-null
            // code is reported as given.
            if (code == null) {
                if (mainServer)
                    localError = "Без ошибки Main";
                else
                    localError = "Без ошибки Second";
            } else {
                localError = code;
            }

            // Only a short prefix of the domain is sent, chosen by mainServer, not the full host.
            if (mainServer)
                localDomain = "ctv.";
            else
                localDomain = "pl.";

            if (!status)
                statusReport = "Запрос не удался";
            else
                statusReport = "Успешно";

            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("id_device", MainActivity.device_id);
            eventValue.put("домен", localDomain);
            eventValue.put("статус запроса", statusReport);
            eventValue.put("ошибка", localError);
            YandexMetrica.reportEvent(sendDomain, eventValue);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parameter keys match sendAddFavorite and sendDelFavorite ("id", "имя"), so channel events
     * share one schema.
     */
    public static void sendMoveOnChannel(Channel activeCahnnel){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        eventValue.put("id", activeCahnnel.getId());
        eventValue.put("имя", activeCahnnel.getName_ru());
        YandexMetrica.reportEvent(moveOnChannel, eventValue);
    }


    // Показ рекламного инвентаря - запрос
    public static void sendRequestAds(int id, String idName, String sdk){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        eventValue.put("position", id);
        eventValue.put("position name", idName);
        eventValue.put("sdk", sdk);
        // передача данных
        YandexMetrica.reportEvent(requestAds, eventValue);
    }

    // Показ рекламного инвентаря - показ рекламы
    public static void sendShowAds(int id, String idName, String sdk, String cache){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        eventValue.put("position", id);
        eventValue.put("position name", idName);
        eventValue.put("sdk", sdk);
        // The cache value is reported as given, with no check or conversion.
        eventValue.put("cache", cache);
        // передача данных
        YandexMetrica.reportEvent(showAds, eventValue);
    }

    // Создание приложения
    public static void sendStartApp(){
        // The only event sent with no parameter map at all.
        YandexMetrica.reportEvent(startApp);
    }

   public static void sendStartWatching(Context context, Channel activeChannel, String statisticID) {
       // The parameter map is built by SendStartWatchingModel from the context, channel and
       // statistics id; there is no try here, so an exception during construction or reporting
       // reaches the caller.
       SendStartWatchingModel sendStartWatchingModel=new SendStartWatchingModel(context,activeChannel,statisticID);
       YandexMetrica.reportEvent(startWatching,sendStartWatchingModel.getStartWatching());
    }

    public static void sendStopWatching(Context context, Channel mChannelForAddFavorite){
        // The same steps as sendChromeCast, but wrapped in a try, so a bad programme start or
        // timezone string is printed and the stop event is dropped without reaching the caller.
        try {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        eventValue.put("id", mChannelForAddFavorite.getId());
        eventValue.put("канал", mChannelForAddFavorite.getName_ru());

        EpgProgramm mEpgProgrammHere = mChannelForAddFavorite.getCurrentProgram();

        if(mEpgProgrammHere == null) {
            eventValue.put("программа", "epg_error");
        } else {
            long timeStart = Long.parseLong(mEpgProgrammHere.getTimestart()) + 10800L;
            String titleProgram =  timeStart + " " + mEpgProgrammHere.getTitle();
            eventValue.put("программа", titleProgram);
        }

        long unixTime = System.currentTimeMillis() / 1000L;
        eventValue.put("время", unixTime);

        int hours = Integer.valueOf(Integer.parseInt(SettingsManager.getTimeZone(context).split(":")[0]));
        int sec = (3 - hours) * 60 * 60;
        String timeNow = TimeEpg.getTimes(sec);
        eventValue.put("время просмотра", timeNow);

        YandexMetrica.reportEvent(stopWatching, eventValue);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // Просмотр списка телепередач
    public static void sendTvChannelList(){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        // The screen label names the channel list while the event name is the TV-programme list
        // constant.
        eventValue.put("экран", "Список телеканалов");
        YandexMetrica.reportEvent(tvChannelsList, eventValue);
    }


    // Просмотр настроек
    public static void sendWatchScreenSettings(){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        // The label text is sent exactly as written, so a report filter must match this spelling.
        eventValue.put("экран", "Найстройки");
        YandexMetrica.reportEvent(watchScreen, eventValue);
    }

    // Просмотр списка телепередач
    public static void sendWatchScreenTvProgram(){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        // Same event name as sendTvChannelList's label suggests, but sent under watchScreen; the
        // label is what separates it from the settings screen.
        eventValue.put("экран", "Список телепередач");
        YandexMetrica.reportEvent(watchScreen, eventValue);
    }

    // Старт "Окно в окне"
    public static void sendWindowInWindow(Context context, Channel mChannelWhatWatch){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("id_device", MainActivity.device_id);
        eventValue.put("id", mChannelWhatWatch.getId());
        eventValue.put("канал", mChannelWhatWatch.getName_ru());

        // Picture-in-picture uses the same programme, time and timezone steps as sendChromeCast,
        // with no try, so parsing errors reach the caller.
        EpgProgramm mEpgProgrammHere = mChannelWhatWatch.getCurrentProgram();

        if(mEpgProgrammHere == null) {
            eventValue.put("программа", "epg_error");
        } else {
            long timeStart = Long.parseLong(mEpgProgrammHere.getTimestart()) + 10800L;
            String titleProgram =  timeStart + " " + mEpgProgrammHere.getTitle();
            eventValue.put("программа", titleProgram);
        }

        long unixTime = System.currentTimeMillis() / 1000L;
        eventValue.put("время", unixTime);

        int hours = Integer.valueOf(Integer.parseInt(SettingsManager.getTimeZone(context).split(":")[0]));
        int sec = (3 - hours) * 60 * 60;
        String timeNow = TimeEpg.getTimes(sec);
        eventValue.put("время просмотра", timeNow);

        YandexMetrica.reportEvent(windowInWindow, eventValue);
    }
}
