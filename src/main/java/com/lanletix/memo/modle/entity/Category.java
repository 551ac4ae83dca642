/*
 * Category entity adding no fields or methods beyond those of BaseBean.
 */
package com.lanletix.memo.modle.entity;

public class Category extends BaseBean {
}
