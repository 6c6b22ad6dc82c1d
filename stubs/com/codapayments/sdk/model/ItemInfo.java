/*
 * Stand-in for the Codapay SDK's item model, which the registries here do not serve: an item's
 * code, name, price and type.
 */
package com.codapayments.sdk.model;

import java.io.Serializable;

public class ItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private double price;
    private short type;

    public ItemInfo(String code, String name, double price, short type) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }
}
