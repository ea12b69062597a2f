/*
 * Builds IPTV analytics events as nested maps and lists and reports each one to YandexMetrica
 * under the single top-level event name IPTV. Each public method turns its enum and boolean
 * arguments into fixed Russian label strings, wraps them under a sub-event key, and hands the
 * result to sendEvent. Player sub-functions go through sendPlayerEvent first. Most payloads also
 * carry a platform map filled by CommonMethods.addPlatformOnMap from isVod and the app version
 * name. All methods are static, share no mutable state, and catch and print every exception, so
 * reporting never throws to the caller.
 */
package alnera.ru.ctv.Statitics;

import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.Statitics.Common.CommonMethods;

//Данный класс используется для отслеживания различных событий и их параметров в функционале IPTV.
//Добавлять нужно при необходимости.
public class IptvStatisticsReporter {

    private static final boolean logsEnabled = false;
    private static final String TAG = "IptvStatisticsReporter";

//    ГЛАВНОЕ СОБЫТИЕ
    private static final String IPTV = "IPTV";

//    ОСНОВНЫЕ ПАРАМЕТРЫ
    private static final String open = "открыть";
    private static final String success = "успешно";
    private static final String failure = "ошибка";
    private static final String source = "источник";

//    ВЕРХНИЕ СОБЫТИЯ (ОТСЛЕЖИВАЮТ РАБОТУ ЭКРАНА, ФУНКЦИИ, КНОПКИ И Т.Д.)
    private static final String player = "плеер IPTV"; //Плеер
    private static final String playerPip = "PIP"; //Подфункция плеера PIP
    private static final String playerPipOn = "вкл";
    private static final String playerQuality = "качество видео"; //Подфункция плеера качества видео
    private static final String playerFormat = "смена формата"; //Подфункция плеера смены формата
    private static final String playerFormatHeight = "по высоте";
    private static final String playerFormatStretch = "растянуть";
    private static final String playerListOpen = "открыть";
    private static final String playerListClose = "закрыть";
    /**
     * Same text as channelSource and channelOpenSourcePlayerList, so these three labels cannot be
     * told apart in the report by value alone.
     */
    private static final String playerList = "список каналов";
    private static final String watchTime = "время просмотра"; //Отслеживает время просмотра
    private static final String watchTimeChannel = "канал";

    private static final String favourite = "избранное IPTV"; //Избранное

    private static final String upload = "загрузка плейлиста"; //Загрузка плейлиста

    private static final String startWatching = "старт просмотра"; //Событие для отслеживания количества запусков просмотра

    private static final String channelOpen = "переход на канал"; //Событие перехода на канал

//    ДОПОЛНИТЕЛЬНЫЕ ПАРАМЕТРЫ (КОТОРЫЕ ВХОДЯТ СОБЫТИЯ)
    private static final String tv = "ТВ";
    private static final String vod = "VOD";
    private static final String push = "push";

    private static final String screen = "экран"; //список контента, плеер, избранное
    private static final String screenList = "список контента"; //соответствует "в каком из трех экранов нажата функция"
    private static final String screenPlayer = "плеер"; //соответствует "в каком из трех экранов нажата функция"
    private static final String screenFavourite = "избранное"; //соответствует "в каком из трех экранов нажата функция"

    private static final String favouriteAdd = "добавить в избранное"; //добавить в избранное
    private static final String favouriteDel = "удалить из избранного"; //убрать из избранного

    private static final String uploadButton = "нажатие на загрузку плейлиста"; //Событие нажатия на сценарий загрузки
    private static final String uploadSource = "источник загрузки"; //Источник загрузки (внутренний/внешний сценарий)
    private static final String uploadSourceInternal = "внутренний"; //Внутренний сценарий
    private static final String uploadSourceExternal = "внешний"; //Внешний сценарий
    private static final String uploaded = "загрузка"; //Результат загрузки
    private static final String uploadedSuccessFirst = "первый";
    private static final String uploadedSuccessAgain = "последующие";

    private static final String channelSource = "список каналов"; // для push плейлиста и списка каналов

    /**
     * Same text as the source field, though it is only used as the key inside the channel-open
     * event.
     */
    private static final String channelOpenSourceTitle = "источник"; //все источники смены канала (все кнопки...)
    private static final String channelOpenSourceAll = "все каналы";
    private static final String channelOpenSourceCategories = "категории";
    private static final String channelOpenSourceFavourites = "избранное";
    private static final String channelOpenSourceSearch = "поиск";
    private static final String channelOpenSourcePlayerList = "список каналов";
    private static final String channelOpenSourceArrows = "стрелки";

    /**
     * Where a channel switch was started; sendChannelOpened maps each constant to one
     * channelOpenSource* label.
     */
    public enum ChannelOpenSource {
        CATEGORIES,
        FAVOURITES,
        ALL_CHANNEL,
        SEARCH,
        PLAYER_LIST,
        ARROWS
    }

    /**
     * Screen a favourite action happened on; sendFavouriteAction maps it to screenList,
     * screenPlayer or screenFavourite.
     */
    public enum Screen {
        LIST,
        PLAYER,
        FAVOURITE
    }

    public enum FavouriteAction {
        ADDING,
        DELETING
    }

    public enum Content {
        TV,
        VOD
    }

    public enum UploadSource {
        INTERNAL,
        EXTERNAL
    }

    /**
     * Outcome of a playlist load; the two success values differ only in the first-or-later label
     * sendUploaded attaches.
     */
    public enum Uploaded {
        SUCCESS_FIRST,
        SUCCESS_AGAIN,
        FAILURE
    }

    /**
     * Where the playlist tab was opened from, mapped to channelSource or push.
     */
    public enum OpenSource {
        CHANNELS,
        PUSH
    }

    /**
     * Single exit point for all events; failures from the metrics library are printed rather than
     * propagated.
     */
    private static void sendEvent(Map<String, Object> eventAttributes) {
        try {
            YandexMetrica.reportEvent(IPTV, eventAttributes);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reports a channel switch as {"переход на канал": [platform, {"источник": label}]}, with the
     * platform map placed first in the list.
     */
    public static void sendChannelOpened(ChannelOpenSource source, boolean isVod){
        try {
            final List<Object> eventData = new ArrayList<>();

            final Map<String, Object> player = new HashMap<>();
            CommonMethods.addPlatformOnMap(isVod, CommonMethods.isHuawei(UserAgent.getVersionName()), player);
            eventData.add(player);

            final Map<String, String> channelOpenSource = new HashMap<>();
            // The ternary chain checks five constants in turn and falls back to
            // channelOpenSourceAll, so both ALL_CHANNEL and a null source produce "все каналы";
            // SEARCH, for example, yields "поиск".
            channelOpenSource.put(channelOpenSourceTitle, source == ChannelOpenSource.CATEGORIES ? channelOpenSourceCategories :
                    source == ChannelOpenSource.FAVOURITES ? channelOpenSourceFavourites : source == ChannelOpenSource.SEARCH ? channelOpenSourceSearch :
                            source == ChannelOpenSource.PLAYER_LIST ? channelOpenSourcePlayerList : source == ChannelOpenSource.ARROWS ? channelOpenSourceArrows : channelOpenSourceAll);
            eventData.add(channelOpenSource);

            final Map<String, Object> event = new HashMap<>();
            event.put(channelOpen, eventData);

            sendEvent(event);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports {"избранное IPTV": {actionLabel: {"экран": screenLabel}}}; unlike the player events
     * it attaches no platform map.
     */
    public static void sendFavouriteAction(FavouriteAction action, Screen where){
        try {
            final Map<String, String> gotWhere = new HashMap<>();
            if (where == Screen.LIST) {
                gotWhere.put(screen, screenList);
            } else if (where == Screen.PLAYER){
                gotWhere.put(screen, screenPlayer);
            } else {
                gotWhere.put(screen, screenFavourite);
            }

            final Map<String, Object> gotFavourite = new HashMap<>();
            // Any action other than ADDING, including null, is reported as a deletion.
            gotFavourite.put(action == FavouriteAction.ADDING ? favouriteAdd : favouriteDel, gotWhere);

            final Map<String, Object> events = new HashMap<>();
            events.put(favourite, gotFavourite);

            sendEvent(events);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared wrapper for player sub-functions: places the prepared list under the "плеер IPTV"
     * key, so every player event keeps the same [platform, detail] shape.
     */
    private static void sendPlayerEvent(List<Object> player){
        try {
            Map<String, Object> events = new HashMap<>();
            events.put(IptvStatisticsReporter.player, player);


            sendEvent(events);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an aspect-ratio change; true gives "растянуть", false gives "по высоте".
     */
    public static void sendPlayerFormat(boolean isStretch, boolean isVod){
        try {
            final List<Object> player = new ArrayList<>();

            final Map<String, Object> platform = new HashMap<>();
            CommonMethods.addPlatformOnMap(isVod, CommonMethods.isHuawei(UserAgent.getVersionName()), platform);
            player.add(platform);

            final Map<String, String> format = new HashMap<>();
            format.put(playerFormat, isStretch ? playerFormatStretch : playerFormatHeight);
            player.add(format);

            sendPlayerEvent(player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter open shadows the static field of the same name, and the local map shadows the
     * playerListOpen field.
     */
    public static void sendPlayerList(boolean open, boolean isVod){ //Открыть/закрыть
        try {
            final List<Object> player = new ArrayList<>();

            final Map<String, Object> platform = new HashMap<>();
            CommonMethods.addPlatformOnMap(isVod, CommonMethods.isHuawei(UserAgent.getVersionName()), platform);
            player.add(platform);

            final Map<String, String> playerListOpen = new HashMap<>();
            // The class prefix is needed here because the local map named playerListOpen hides the
            // field holding the "открыть" label.
            playerListOpen.put(playerList, open ? IptvStatisticsReporter.playerListOpen : playerListClose);
            player.add(playerListOpen);

            sendPlayerEvent(player);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a switch into picture-in-picture is reported: the detail is always {"PIP": "вкл"}, and
     * there is no argument for turning it off.
     */
    public static void sendPlayerPip(boolean isVod){
        try {
            final List<Object> player = new ArrayList<>();

            final Map<String, Object> platform = new HashMap<>();
            CommonMethods.addPlatformOnMap(isVod, CommonMethods.isHuawei(UserAgent.getVersionName()), platform);
            player.add(platform);

            final Map<String, String> pip = new HashMap<>();
            pip.put(playerPip, playerPipOn);
            player.add(pip);


            sendPlayerEvent(player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The quality string goes into the payload unchanged; HashMap accepts null, so a null quality
     * is forwarded as a null value.
     */
    public static void sendPlayerQuality(String quality, boolean isVod){
        try {
            final List<Object> player = new ArrayList<>();

            final Map<String, Object> platform = new HashMap<>();
            CommonMethods.addPlatformOnMap(isVod, CommonMethods.isHuawei(UserAgent.getVersionName()), platform);
            player.add(platform);

            final Map<String, String> playerQualityPut = new HashMap<>();
            playerQualityPut.put(playerQuality, quality);
            player.add(playerQualityPut);


            sendPlayerEvent(player);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports {"открыть": [{"источник": label}, platform]}; here the source map comes before the
     * platform map, the reverse of the player events.
     */
    public static void sendPlaylistTabOpened(OpenSource openSource, boolean isVod){
        try {
            final List<Object> playlist = new ArrayList<>();

            final Map<String, String> source = new HashMap<>();
            // The class prefix is needed because the local map named source hides the field;
            // CHANNELS gives "список каналов", any other value including null gives "push".
            source.put(IptvStatisticsReporter.source, openSource == OpenSource.CHANNELS ? channelSource : push);
            playlist.add(source);


            final Map<String, Object> platform = new HashMap<>();
            CommonMethods.addPlatformOnMap(isVod, CommonMethods.isHuawei(UserAgent.getVersionName()), platform);
            playlist.add(platform);

            final Map<String, Object> events = new HashMap<>();
            events.put(open, playlist);

            sendEvent(events);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an attempt to start playback; the first list element is either the bare string
     * "ошибка" or a map, so consumers see mixed element types.
     */
    public static void sendStartWatching(boolean isOpenUrl, Content content, boolean isVod){
        try {
            final List<Object> los = new ArrayList<>();


            // A missing content type counts as a failure even when the URL opened, e.g. isOpenUrl
            // true with content null still reports "ошибка".
            if (!isOpenUrl || content == null) {
                los.add(failure);
            } else {
                final Map<String, String> put = new HashMap<>();
                // For isOpenUrl true and content VOD the list becomes [{"успешно": "VOD"},
                // platform].
                put.put(success, content == Content.TV ? tv : vod);
                los.add(put);
            }

            final Map<String, Object> platform = new HashMap<>();
            CommonMethods.addPlatformOnMap(isVod, CommonMethods.isHuawei(UserAgent.getVersionName()), platform);
            los.add(platform);

            final Map<String, Object> putEvent = new HashMap<>();
            putEvent.put(startWatching, los);

            sendEvent(putEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The platform map is put directly under the button key, without the list wrapper used by the
     * other events.
     */
    public static void sendUploadButtonClicked(boolean isVod){
        try {

            final Map<String, Object> platform = new HashMap<>();
            CommonMethods.addPlatformOnMap(isVod, CommonMethods.isHuawei(UserAgent.getVersionName()), platform);

            final Map<String, Object> events = new HashMap<>();
            events.put(uploadButton, platform);

            sendEvent(events);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a playlist load as {"загрузка плейлиста": [{"загрузка": result}, {"источник
     * загрузки": label}, platform]}.
     */
    public static void sendUploaded(Uploaded uploadSuccess, UploadSource source, boolean isVod){
        try {
            final List<Object> upload = new ArrayList<>();

            final Map<String, Object> gotUpload = new HashMap<>();

            // A null uploadSuccess is not FAILURE, so it takes this branch and, not being
            // SUCCESS_FIRST, is reported as "последующие".
            if (uploadSuccess != Uploaded.FAILURE) {
                final Map<String, String> state = new HashMap<>();
                state.put(success, uploadSuccess == Uploaded.SUCCESS_FIRST ? uploadedSuccessFirst : uploadedSuccessAgain);
                gotUpload.put(uploaded, state);
            } else {
                // On failure the value is the plain string "ошибка" rather than a nested map, so
                // the result entry has two possible shapes.
                gotUpload.put(uploaded, failure);
            }

            upload.add(gotUpload);

            final Map<String, String> getSource = new HashMap<>();
            // Anything other than INTERNAL, including null, is reported as the external scenario.
            getSource.put(uploadSource, source == UploadSource.INTERNAL ? uploadSourceInternal : uploadSourceExternal);
            upload.add(getSource);


            final Map<String, Object> platform = new HashMap<>();
            CommonMethods.addPlatformOnMap(isVod, CommonMethods.isHuawei(UserAgent.getVersionName()), platform);
            upload.add(platform);

            final Map<String, Object> events = new HashMap<>();
            // Qualified because the local list named upload hides the field holding the event key.
            events.put(IptvStatisticsReporter.upload, upload);

            sendEvent(events);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a watch-time event carrying only the content kind and the platform map under "время
     * просмотра"; a null content is labelled VOD.
     */
    public static void sendWatchTime(Content content, boolean isVod){
        try {
            final List<Object> watchTimer = new ArrayList<>();

            final Map<String, String> time = new HashMap<>();
            time.put(watchTimeChannel, content == Content.TV ? tv : vod);
            watchTimer.add(time);

            final Map<String, Object> platform = new HashMap<>();
            CommonMethods.addPlatformOnMap(isVod, CommonMethods.isHuawei(UserAgent.getVersionName()), platform);
            watchTimer.add(platform);


            final Map<String, Object> events = new HashMap<>();
            events.put(watchTime, watchTimer);

            sendEvent(events);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
