package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

import org.json.JSONObject;

/**
 * The postal address of a stage or a map pin; the subclasses name the table and its owner.
 */
public abstract class Address extends Model {

    public static final String KEY_ADDRESS_1 = "Address1";
    public static final String KEY_ADDRESS_2 = "Address2";
    public static final String KEY_ADDRESS_3 = "Address3";
    public static final String KEY_CITY = "City";
    public static final String KEY_STATE_ABBR = "StateAbbr";
    public static final String KEY_ZIP = "Zip";

    /**
     * The order of KEYS fixes each line's index in mLines: getAddress1 reads 0 and getZip reads 5.
     */
    private static final String[] KEYS = {KEY_ADDRESS_1, KEY_ADDRESS_2, KEY_ADDRESS_3, KEY_CITY, KEY_STATE_ABBR, KEY_ZIP};

    /**
     * The address columns of a create string, after the owner's own.
     */
    static final String SQL_COLUMNS = KEY_ADDRESS_1 + " TEXT," + KEY_ADDRESS_2 + " TEXT," + KEY_ADDRESS_3 + " TEXT,"
            + KEY_CITY + " TEXT," + KEY_STATE_ABBR + " TEXT," + KEY_ZIP + " TEXT";

    final String[] mLines = new String[KEYS.length];

    /**
     * Reads the address of a JSON object; null or missing parts stay null.
     */
    void readAddress(JSONObject json) {
        for (int i = 0; i < KEYS.length; i++) {
            // isNull is true for a missing key and for JSON null, so both stay null rather than
            // becoming the empty string optString gives.
            mLines[i] = json.isNull(KEYS[i]) ? null : json.optString(KEYS[i]);
        }
    }

    public String getAddress1() {
        return mLines[0];
    }

    public String getAddress2() {
        return mLines[1];
    }

    public String getAddress3() {
        return mLines[2];
    }

    public String getCity() {
        return mLines[3];
    }

    public String getStateAbbr() {
        return mLines[4];
    }

    public String getZip() {
        return mLines[5];
    }

    /**
     * Parses and reads the address columns; the subclass adds its id and owner.
     */
    abstract static class AddressLoader extends TableModelLoader {

        AddressLoader(String tableName, String idColumnName, ModelType modelType) {
            super(tableName, idColumnName, modelType);
            // The base registers the address parsers, so a subclass adds only its own columns.
            for (String key : KEYS) {
                putParserHelper(key, new JsonStringParser(key));
            }
        }

        <T extends Address> T readAddress(Cursor cursor, T address) {
            for (int i = 0; i < KEYS.length; i++) {
                address.mLines[i] = readString(cursor, KEYS[i]);
            }
            return address;
        }
    }
}
