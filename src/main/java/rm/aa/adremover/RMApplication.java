/*
 * Extends the base application's startup so that, after the parent's onCreate, a shared AdRules
 * singleton is filled with rule strings read from a bundled asset, and an activity lifecycle
 * listener is then registered. The asset text is read line by line, decrypted with StringCipher,
 * parsed as a JSON array, and each element is added to the singleton's rules. Any failure along
 * that path is logged and skipped.
 */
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
            // The second null test inside the lock stops two threads that both passed the outer
            // test from each creating an instance.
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
        InputStream rulesStream;
        InputStreamReader streamReader;
        StringBuffer rulesText;
        BufferedReader reader;
        String line;
        String rulesJson;
        JSONArray rulesArray;
        try
        {
            rulesStream = getAssets().open(StringCipher.decrypt("", ""));
            rulesText = new StringBuffer();

            if (rulesStream != null)
            {
                streamReader = new InputStreamReader(rulesStream);
                reader = new BufferedReader(streamReader);
                do
                {
                    line = reader.readLine();
                    if (line == null)
                    {
                        break;
                    }
                    else
                    {
                        // Line breaks are dropped while joining, so the encrypted payload must not
                        // rely on them.
                        rulesText.append(line);
                    }
                } while (true);
                rulesStream.close();
            }
            // An empty or missing asset skips decryption and parsing, leaving the rules untouched.
            if (!TextUtils.isEmpty(rulesText.toString()))
            {
                rulesJson = StringCipher.decrypt(rulesText.toString(), StringCipher.decrypt("", ""));
                rulesArray = new JSONArray(rulesJson);
                for (int i = 0; i < rulesArray.length(); i++)
                {
                    instance.rules.add(rulesArray.getString(i));
                }

            }
        }
        catch (Exception e)
        {
            Log.w(StringCipher.decrypt("", ""), StringCipher.decrypt("", "") + e);
            e.printStackTrace();
        }
        // This sits outside the try, so the listener is registered even when reading, decrypting
        // or parsing throws.
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    } //End onCreate
}
