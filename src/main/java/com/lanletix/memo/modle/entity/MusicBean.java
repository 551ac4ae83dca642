/*
 * Pairs a display name with a music string, both public and set once.
 */
package com.lanletix.memo.modle.entity;

public class MusicBean {
    public String name;
    public String music;

    public MusicBean(String name, String music) {
        this.name = name;
        this.music = music;
    }
}
