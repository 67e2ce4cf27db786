/*
 * Book detail response: data wraps the book itself plus a list of related book cards. Every nested
 * type is Serializable, so the whole detail can go through Java serialization, for example into an
 * Intent extra. Numeric-looking values arrive partly as int and partly as String, so callers must
 * parse the string ones before doing arithmetic.
 */
package com.velreria.hongdou.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍详情
 */
public class BookDetailEntity extends BaseEntity {
    /**
     * Null until set; nothing here supplies a default.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Groups the book with the "guess you like" list; both fields are null until set.
     */
    public static class DataBean implements Serializable {
        private BookBean book;
        /** 猜你喜欢 */
        private List<BookListItemBean> list;

        public BookBean getBook() {
            return book;
        }

        public void setBook(BookBean book) {
            this.book = book;
        }

        public List<BookListItemBean> getList() {
            return list;
        }

        public void setList(List<BookListItemBean> list) {
            this.list = list;
        }

        /**
         * All details of one book. Flags such as is_long and state are strings, so compare them
         * with equals, not ==.
         */
        public static class BookBean implements Serializable {
            private String id;
            private String title;
            private String pic;
            private String daodu;
            private String contact;
            private String class_name;
            private String copyright;
            /** "1" 整本购买的短篇，"0" 按章购买 */
            private String is_long;
            /** "0" 连载中 */
            private String state;
            /** 整本价格（书币） */
            private int bi;
            /** 字数 */
            private String num;
            private String unit_price;
            private String view;
            /**
             * Kept as an int, unlike most counts here.
             */
            private int chapter_number;
            /** [[标签 id], [标签名]] */
            private List<List<String>> tag;
            /** 最新章节 */
            private EndBean end;
            /** 作者的其他书 */
            private List<BookListItemBean> other;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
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

            public String getDaodu() {
                return daodu;
            }

            public void setDaodu(String daodu) {
                this.daodu = daodu;
            }

            public String getContact() {
                return contact;
            }

            public void setContact(String contact) {
                this.contact = contact;
            }

            public String getClass_name() {
                return class_name;
            }

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public String getCopyright() {
                return copyright;
            }

            public void setCopyright(String copyright) {
                this.copyright = copyright;
            }

            public String getIs_long() {
                return is_long;
            }

            public void setIs_long(String is_long) {
                this.is_long = is_long;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public int getBi() {
                return bi;
            }

            public void setBi(int bi) {
                this.bi = bi;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public String getUnit_price() {
                return unit_price;
            }

            public void setUnit_price(String unit_price) {
                this.unit_price = unit_price;
            }

            public String getView() {
                return view;
            }

            public void setView(String view) {
                this.view = view;
            }

            public int getChapter_number() {
                return chapter_number;
            }

            public void setChapter_number(int chapter_number) {
                this.chapter_number = chapter_number;
            }

            public List<List<String>> getTag() {
                return tag;
            }

            public void setTag(List<List<String>> tag) {
                this.tag = tag;
            }

            public EndBean getEnd() {
                return end;
            }

            public void setEnd(EndBean end) {
                this.end = end;
            }

            public List<BookListItemBean> getOther() {
                return other;
            }

            public void setOther(List<BookListItemBean> other) {
                this.other = other;
            }

            /**
             * Only an id and a title; anything else about the latest chapter needs another
             * request.
             */
            public static class EndBean implements Serializable {
                private String id;
                private String title;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }
            }
        }
    }
}
