package rm.aa.adremover;

import cipher.StringCipher;

import rules.AdRules;

import android.text.TextUtils;
import android.util.Log;

import com.bribelia.trust.lovelab.fromoldapp.MyApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

import lifecycle.LifecycleCallbacks;

public class RMApplication extends com.bribelia.trust.lovelab.fromoldapp.MyApplication
{
    @Override
    public final void onCreate()
    {
        super.onCreate();
        AdRules instance;
        if (AdRules.instance == null)
        {
            synchronized (AdRules.class)
            {
                if (AdRules.instance == null)
                {
                    AdRules.instance = new AdRules();
                }
            }
        }
        instance = AdRules.instance;
        instance.getClass();
        InputStream ralnoliaLevel;
        InputStreamReader ccbad;
        StringBuffer elmefen;
        BufferedReader thesafarifdecoder;
        String ralnolia;
        String doScoutCache;
        JSONArray tartElmefen;
        try
        {
            ralnoliaLevel = getAssets().open(StringCipher.decrypt("", ""));
            elmefen = new StringBuffer();

            if (ralnoliaLevel != null)
            {
                ccbad = new InputStreamReader(ralnoliaLevel);
                thesafarifdecoder = new BufferedReader(ccbad);
                do
                {
                    ralnolia = thesafarifdecoder.readLine();
                    if (ralnolia == null)
                    {
                        break;
                    }
                    else
                    {
                        elmefen.append(ralnolia);
                    }
                } while (true);
                ralnoliaLevel.close();
            }
            if (!TextUtils.isEmpty(elmefen.toString()))
            {
                doScoutCache = StringCipher.decrypt(elmefen.toString(), StringCipher.decrypt("", ""));
                tartElmefen = new JSONArray(doScoutCache);
                for (int i = 0; i < tartElmefen.length(); i++)
                {
                    instance.rules.add(tartElmefen.getString(i));
                }

            }
        }
        catch (Exception e)
        {
            Log.w(StringCipher.decrypt("", ""), StringCipher.decrypt("", "") + e);
            e.printStackTrace();
        }
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    } //End onCreate
}
