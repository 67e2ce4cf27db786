/*
 * Response wrapper extending BaseEntity whose data field carries a list of BookListItemBean items,
 * marked Serializable.
 */
package com.velreria.hongdou.entity;

import java.io.Serializable;
import java.util.List;

public class ClassListEntity extends BaseEntity implements Serializable {
    private List<BookListItemBean> data;


    public List<BookListItemBean> getData() {
        return data;
    }

    public void setData(List<BookListItemBean> data) {
        this.data = data;
    }


}
