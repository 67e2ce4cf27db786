/*
 * One book card shared by the index sections, tag lists and book-detail lists. It is Serializable
 * so it can travel inside the Serializable book detail. Every field except type arrives as a
 * string.
 */
package com.velreria.hongdou.entity;

import java.io.Serializable;

/**
 * 书城列表中的一本书
 */
public class BookListItemBean implements Serializable {
    private String id;
    private String aid;
    private String title;
    private String pic;
    private String contact;
    private String daodu;
    /**
     * Stored as text, so compare it with equals.
     */
    private String state;
    /** 轮播图类型：3 书籍，6 VIP */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getDaodu() {
        return daodu;
    }

    public void setDaodu(String daodu) {
        this.daodu = daodu;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
