package com.brasarex.library.model;

/**
 * Entry of the download connection setting (wifi only, wifi and mobile). Ids follow the order of
 * the connection_types array.
 */
public class ConnectionType extends BrasaRexObject {

    private int id;
    private String name;

    public ConnectionType(int id) {
        this.id = id;
        this.name = "";
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public long getCpObjectId() {
        return id;
    }
}
