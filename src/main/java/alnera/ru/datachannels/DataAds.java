/*
 * Groups ad-block data as seven lists that are set once by the constructor and returned by getters
 * without copying. Nothing here checks that the lists have equal lengths or that one index refers
 * to the same ad in every list. The class is Serializable and has no setters.
 */
package alnera.ru.datachannels;

import java.io.Serializable;
import java.util.List;

public class DataAds implements Serializable {

    private List<String> typeSdkList;
    private List<String> urlList;
    private List<String> typeIdentityList;
    private List<String> codeList;
    private List<Integer> typeBlockList;
    private List<String> idList;
    /**
     * One list of channel ids per entry; this is the only nested list among the fields.
     */
    private List<List<String>> channels_ids;


    public DataAds(List<String> typeSdkList, List<String> urlList, List<String> typeIdentityList, List<String> codeList, List<Integer> typeBlockList, List<String> idList, List<List<String>> channels_ids) {
        this.typeSdkList = typeSdkList;
        this.urlList = urlList;
        this.typeIdentityList = typeIdentityList;
        this.codeList = codeList;
        this.typeBlockList = typeBlockList;
        this.idList = idList;
        this.channels_ids = channels_ids;
    }

    public List<String> getTypeSdkList() {
        return typeSdkList;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public List<String> getTypeIdentityList() {
        return typeIdentityList;
    }

    public List<String> getCodeList() {
        return codeList;
    }

    public List<Integer> getTypeBlockList() {
        return typeBlockList;
    }

    public List<String> getIdList() {
        return idList;
    }

    public List<List<String>> getChannels_ids() {
        return channels_ids;
    }
}
