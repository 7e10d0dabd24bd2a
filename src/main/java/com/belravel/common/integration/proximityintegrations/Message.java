/*
 * Holds a received message's fixed title, description and url, plus a date that stays null until
 * setDate is called; Java serialization writes and reads the whole object.
 */
package com.belravel.common.integration.proximityintegrations;

import java.io.Serializable;
import java.util.Date;

/**
 * A message a proximity integration received, as kept in its message file.
 */
public class Message implements Serializable {

    /**
     * Changing this value makes messages serialized earlier fail to read back.
     */
    private static final long serialVersionUID = 1L;

    public final String title;
    public final String description;
    public final String url;
    private Date date;

    public Message(String title, String description, String url) {
        this.title = title;
        this.description = description;
        this.url = url;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
