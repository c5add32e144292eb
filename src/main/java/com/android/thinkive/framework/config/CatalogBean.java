package com.android.thinkive.framework.config;

/**
 * One item of a catalog in configuration.xml: catalog name, item name and value.
 */
public class CatalogBean {

    private String catalog;
    private String name;
    private String value;

    public CatalogBean(String catalog, String name, String value) {
        this.catalog = catalog;
        this.name = name;
        this.value = value;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
