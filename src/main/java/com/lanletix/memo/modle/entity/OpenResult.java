/*
 * Holds a scope string and a list of circle strings on top of BaseBean; the getter hands back the
 * stored list itself.
 */
package com.lanletix.memo.modle.entity;

import java.util.ArrayList;

public class OpenResult extends BaseBean {

    private String Scope;
    private ArrayList<String> Circles;

    public String getScope() {
        return Scope;
    }

    public void setScope(String scope) {
        Scope = scope;
    }

    public ArrayList<String> getCircles() {
        return Circles;
    }

    public void setCircles(ArrayList<String> circles) {
        Circles = circles;
    }
}
