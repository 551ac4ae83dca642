/*
 * Entry base type whose subclasses report whether each is a parent.
 */
package com.lanletix.memo.widget.expandrecyclerview.bean;

public abstract class BaseItem {
    public abstract boolean isParent();
}
