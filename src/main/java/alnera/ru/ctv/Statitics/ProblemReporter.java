/*
 * Sends a user's problem report to LimeMetrica as one "Сообщить о проблеме" event. The event
 * carries the source, the selected problem types as strings and the platform entry, and the map is
 * logged just before it is reported.
 */
package alnera.ru.ctv.Statitics;

import java.util.ArrayList;
import java.util.HashMap;

import alnera.ru.ctv.Constants.Enums.ProblemSource;
import alnera.ru.ctv.Constants.Enums.ProblemType;
import alnera.ru.ctv.Statitics.Common.CommonMethods;
import alnera.ru.domain.utils.LogD;

import tv.alnera.limemetrica.LimeMetrica;

public class ProblemReporter {
    public static void sendEvent(ProblemSource source, ArrayList<ProblemType> typeAray, boolean isIptv){
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("источник", source.toString());

            ArrayList<String> typeStringArray = new ArrayList<>();
            for (ProblemType type: typeAray) typeStringArray.add(type.toString());
            // An empty type list sends nothing: the method returns before reporting, even though
            // the source is already in the map. A null list throws in the loop above and is caught
            // below.
            if (typeStringArray.size() < 1) return;
            props.put("проблема", typeStringArray);

            CommonMethods.addPlatformOnMap(isIptv, props);
            LogD.d("REPORTER", "Сообщить о проблеме -> " + props);

            LimeMetrica.reportEvent("Сообщить о проблеме", props);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
