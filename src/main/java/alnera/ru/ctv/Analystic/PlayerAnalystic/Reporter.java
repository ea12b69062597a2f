/*
 * Static helpers for player analytics reporting: one turns a ReporterData object into a JSON
 * string with Gson, another returns a fixed endpoint address.
 */
package alnera.ru.ctv.Analystic.PlayerAnalystic;

import android.content.Context;

import com.google.gson.Gson;

import alnera.ru.ctv.Analystic.PlayerAnalystic.AnalysticData.ReporterData;

public class Reporter {


    public static void ReportVideoData(Context context, ReporterData data) {
    }

    /**
     * Builds a new Gson on each call, so no serializer state is shared between calls.
     */
    private static String convertDataToJson(ReporterData data) {
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    private static String buildTargetUrl() {
        return "https://metrics.host.example/api/v1/push";
    }

}
