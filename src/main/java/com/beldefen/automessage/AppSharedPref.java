/*
 * Stores which SIM sends messages and the subscription ids of SIM 1 and SIM 2 in one private
 * preferences file. It is reached through a single instance that is created on first use and
 * reused afterwards.
 */
package com.beldefen.automessage;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPref {
    private static AppSharedPref appSharedPref;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private AppSharedPref(Context context)
    {
        sharedPreferences=context.getSharedPreferences("AutoMessenger",Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
    }



    /**
     * The context of the first call builds the instance, and later contexts are ignored.
     */
    public static AppSharedPref getInstance(Context context)
    {
        if (appSharedPref==null)
        {
            appSharedPref=new AppSharedPref(context);
        }
        return appSharedPref;
    }


    public void setSim(int sim) {
        editor.putInt("sim", sim);
        editor.commit();
    }



    public int getSim()
    {
        // Returns 1 until a SIM has been chosen, and the two id getters below fall back to 1 the
        // same way.
        return sharedPreferences.getInt("sim",1);
    }

    public void setSim1SubsId(int subsId)
    {
        editor.putInt("sim1id",  subsId);
        editor.commit();
    }

    public int getSim1SubsId()
    {
        return sharedPreferences.getInt("sim1id",1);
    }


    public void setSim2SubsId(int subsId)
    {
        editor.putInt("sim2id",  subsId);
        editor.commit();
    }

    public int getSim2SubsId()
    {
        return sharedPreferences.getInt("sim2id",1);
    }
}
