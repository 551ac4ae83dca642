/*
 * Defines the local table of relationship circles, storing one row per circle id with its members
 * and its name.
 */
package com.lanletix.memo.db.table;

/**
 * 圈子关系表
 */
public class RelationShipTable {
    public static final String TB_NAME = "_relationship_circle";

    public static final String ID = "_id";

    public static final String MEMBERS = "_members";

    /**
     * The circle name is stored in the column named "_password". Queries must use this constant,
     * not a name made from the field's name.
     */
    public static final String CIRCLE_NAME = "_password";

    public static final String SQL = "CREATE TABLE IF NOT EXISTS "
            + TB_NAME + "("
            + ID + " TEXT PRIMARY KEY ,"
            + MEMBERS + " TEXT ,"
            + CIRCLE_NAME + " TEXT )";
}
