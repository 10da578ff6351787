package com.talvefen.p_10bf_0.bean;

import java.io.Serializable;

/**
 * One recipe material: its name and the amount as text (e.g. "200g").
 */
public class MaterialBean implements Serializable {

    String name;
    String amount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
