/*
 * Holds one cooking step of a recipe, its index, its text and its picture URL, as plain bean
 * fields with getters and setters.
 */
package com.talvefen.p_10bf_0.bean;

import java.io.Serializable;

/**
 * One cooking step: its number, description and picture URL.
 */
public class StepBean implements Serializable {

    /**
     * Defaults to 0 until setStep_idx is called.
     */
    int step_idx;
    String description;
    String img;

    public int getStep_idx() {
        return step_idx;
    }

    public void setStep_idx(int step_idx) {
        this.step_idx = step_idx;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
