/*
 * Lets Room keep an EditionState in a TEXT column as its constant name and rebuild it from that
 * name on read.
 */
package com.veldatra.wan.database;

import androidx.room.TypeConverter;

import com.veldatra.wan.database.Edition.EditionState;

public class Converters {

    @TypeConverter
    public static String enumToString(EditionState enu) {
        return enu.name();
    }

    @TypeConverter
    public static EditionState StringToEnum(String enu) {
        return EditionState.valueOf(enu);
    }

}
