/*
 * Model for the country picker groups, with static helpers. loadData parses the asset list with
 * Gson. It takes its Context from XNApiManager's singleton rather than from a parameter.
 * getCountryCode and saveCountryCode read and write one AccountPrefs key, countryCodeKey.
 */
package com.transsion.xuanniao.lib.model.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.xuanniao.lib.api.XNApiManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import app.account.prefs.AccountPrefs;

/**
 * One group of the country picker: the countries whose names start with groupName. The list is
 * assets/countries.json; codes are dialling codes without "+".
 */
public class CountryData {
    public String groupName;
    public ArrayList<Country> countries;

    public static class Country {
        /**
         * The display name; code holds only the dialling digits.
         */
        public String name;
        public String code;
    }

    /**
     * Reads the grouped list from the library's assets; an unreadable file gives an empty list.
     */
    public static ArrayList<CountryData> loadData() {
        Context context = XNApiManager.instance().getContext();
        try {
            Reader reader = new InputStreamReader(context.getAssets().open("countries.json"), "UTF-8");
            // The TypeToken keeps the generic element type, so Gson builds CountryData items
            // rather than maps.
            ArrayList<CountryData> data = new Gson().fromJson(reader,
                    new TypeToken<ArrayList<CountryData>>() {}.getType());
            reader.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The code saved by the last login, "1" before any.
     */
    public static String getCountryCode(Context context) {
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        return prefs.prefs.getString(prefs.countryCodeKey, "1");
    }

    public static void saveCountryCode(Context context, String countryCode) {
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        // Saved and then committed under the same key that getCountryCode reads.
        prefs.saveString(prefs.countryCodeKey, countryCode);
        prefs.commit();
    }
}
