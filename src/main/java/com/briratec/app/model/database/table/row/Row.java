package com.briratec.app.model.database.table.row;

import java.io.Serializable;

/**
 * One row of a DatabaseTable; the id is the table's _id primary key. Serializable so that a row
 * handed on in a Bundle keeps its id.
 */
public abstract class Row implements Serializable {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
