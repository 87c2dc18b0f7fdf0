/*
 * Plain bean with a getter and setter for each field, filled from the game's JSON. ZSPayInfoV
 * extends it, so its fields and the SDK's end up in one serialized object.
 */
package com.solratec.opencore;

import java.math.BigDecimal;

/**
 * The game's pay request, filled by Gson from its JSON; the field names are the JSON keys.
 */
public class ZSPayInfo {

    /**
     * BigDecimal keeps the JSON amount exact and keeps its scale, so 6.80 stays 6.80, whereas a
     * double cannot even hold 0.1 exactly.
     */
    private BigDecimal amount;
    private String currencyCode;
    private String desc;
    private String extData;
    private String name;
    private String notifyUrl;
    /**
     * Under Gson's default naming, keys must match field names exactly, so the JSON must spell
     * orderNO with this casing.
     */
    private String orderNO;
    private String productId;
    /**
     * A primitive, so a missing quantity key leaves it at 0.
     */
    private int quantity;
    private String typeCode;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getOrderNO() {
        return orderNO;
    }

    public void setOrderNO(String orderNO) {
        this.orderNO = orderNO;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
}
