/*
 * Holds one recipe's detail as two lists, the materials and the numbered cooking steps, with plain
 * getters and setters; each list is stored and returned as given and stays null until its setter
 * runs.
 */
package com.talvefen.p_10bf_0.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Details of one recipe: its materials and its cooking steps.
 */
public class CloudFoodDetail implements Serializable {

    ArrayList<MaterialBean> material;
    ArrayList<StepBean> steps;

    public ArrayList<MaterialBean> getMaterial() {
        return material;
    }

    public void setMaterial(ArrayList<MaterialBean> material) {
        this.material = material;
    }

    public ArrayList<StepBean> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<StepBean> steps) {
        this.steps = steps;
    }
}
