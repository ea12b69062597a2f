/*
 * Holds the Russian labels for programme-guide events: archive present or absent, guide data
 * missing or not loaded, the screen it came from, and viewing versus fullscreen. Each label is an
 * inlined compile-time constant.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

public final class BaseEpgEventsResource {
   @NotNull public static final String archiveAvailable = "с архивом";
   @NotNull public static final String archiveNotAvailable = "без архива";
   @NotNull public static final String notEpg = "отсутствует";
   @NotNull public static final String noResponseReceived = "не загрузили";
   /**
    * Has the same text as BaseApplicationEventsResources.channelsListName, and epgPlayerSource
    * matches playerScreenName there.
    */
   @NotNull public static final String epgChannelListSource = "список каналов";
   @NotNull public static final String epgPlayerSource = "плеер";
   @NotNull public static final String viewing = "просмотр";
   @NotNull public static final String fullscreen = "фулскрин";
   @NotNull public static final BaseEpgEventsResource INSTANCE = new BaseEpgEventsResource();

   private BaseEpgEventsResource() {}
}
