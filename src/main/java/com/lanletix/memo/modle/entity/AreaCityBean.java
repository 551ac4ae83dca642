package com.lanletix.memo.modle.entity;

import me.yokeyword.indexablelistview.IndexEntity;

/**
 * One row of the country/area list (assets/countryCode.txt): the name and its dialling code.
 */
public class AreaCityBean extends IndexEntity {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
