/*
 * Stores a channel's URL, name, group title, id and logo in a mutable, serializable bean. update
 * overwrites all five fields from another channel. Natural ordering delegates to the NAME
 * comparator, and IDS offers an ordering by id.
 */
package alnera.ru.m3utoolpro.Models;

import java.io.Serializable;
import java.util.Comparator;

public class Channel implements Serializable, Comparable<Channel> {
    private String url;
    private String name;
    private String group_title;
    private Integer id;
    private String logo;

    /**
     * Every field starts null, so compareTo, NAME or IDS throw NullPointerException until name or
     * id is set.
     */
    public Channel() {
        this.url = null;
        this.name = null;
        this.group_title = null;
        this.id = null;
        this.logo = null;
    }

    public String getGroup_title() {
        return group_title;
    }

    public Integer getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroup_title(String group_title) {
        this.group_title = group_title;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Replaces every field, id included, with the source's references; a null argument throws.
     */
    public void update(Channel channel) {
        this.url = channel.getUrl();
        this.name = channel.getName();
        this.group_title = channel.getGroup_title();
        this.id = channel.getId();
        this.logo = channel.getLogo();
    }

    @Override
    public int compareTo(Channel channel) {
        return Comparators.NAME.compare(this,channel);
    }

    public static class Comparators{
        /**
         * Compares upper-cased names, so "abc" and "ABC" compare equal.
         */
        public static Comparator<Channel> NAME = (channel1, channel2) -> channel1.name
                .toUpperCase().compareTo(channel2.name.toUpperCase());
        /**
         * Integer comparison orders ids numerically, so 2 sorts before 10.
         */
        public static Comparator<Channel> IDS = (channel1, channel2) -> channel1.id
                .compareTo(channel2.id);
    }

}
