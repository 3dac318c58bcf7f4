/*
 * Holds the shortcut table in two forms that must agree. createShortcuts builds four launcher
 * shortcuts, each of which starts TransitionActivity with a "ralnolia_method" extra naming a
 * method. callMethodShortcut reads that extra when the activity is created and calls the method of
 * the same name. Adding a shortcut needs both a builder line and a matching dispatch branch. A
 * name present in only one of them is either never offered or silently ignored. Shortbread.create
 * publishes the lists and registers the dispatch.
 */
package shortbread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;

import com.bribelia.trust.lovelab.newuistuff.TransitionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NewApi is suppressed because ShortcutInfo needs API 25 and Icon needs API 23. Callers must check
 * the level first, as Shortbread.create does.
 */
@SuppressLint({"NewApi", "ResourceType"})
public final class ShortbreadGenerated
{
    public static void callMethodShortcut(Activity activity)
    {
        // Any other activity type is ignored. So is a TransitionActivity started without the extra
        // or with an unknown name.
        if (activity instanceof com.bribelia.trust.lovelab.newuistuff.TransitionActivity)
        {
            // Each branch rereads the extra, and the names are distinct, so at most one method
            // runs per call.
            if ("openSearch".equals(((com.bribelia.trust.lovelab.newuistuff.TransitionActivity) activity).getIntent().getStringExtra("ralnolia_method")))
            {
                ((com.bribelia.trust.lovelab.newuistuff.TransitionActivity) activity).openSearch();
            }
            if ("openChat".equals(((com.bribelia.trust.lovelab.newuistuff.TransitionActivity) activity).getIntent().getStringExtra("ralnolia_method")))
            {
                ((com.bribelia.trust.lovelab.newuistuff.TransitionActivity) activity).openChat();
            }
            if ("openInviteToVerify".equals(((com.bribelia.trust.lovelab.newuistuff.TransitionActivity) activity).getIntent().getStringExtra("ralnolia_method")))
            {
                ((com.bribelia.trust.lovelab.newuistuff.TransitionActivity) activity).openInviteToVerify();
            }
            if ("openSettings".equals(((com.bribelia.trust.lovelab.newuistuff.TransitionActivity) activity).getIntent().getStringExtra("ralnolia_method")))
            {
                ((com.bribelia.trust.lovelab.newuistuff.TransitionActivity) activity).openSettings();
            }
        }
    }

    public static List<List<ShortcutInfo>> createShortcuts(Context context)
    {
        // Raw types hold ShortcutInfo lists. Arrays.asList makes the outer list fixed-size, so
        // callers can read its two entries but not add or remove any.
        List enabledShortcuts;
        List disabledShortcuts;
        enabledShortcuts = new ArrayList<>();
        // Nothing is ever added to the disabled list, so Shortbread.create passes an empty id list
        // to disableShortcuts.
        disabledShortcuts = new ArrayList<>();
        // Each intent stack lists TransitionActivity's declared parent activities first, then
        // TransitionActivity itself with the method extra, so pressing back from the opened screen
        // goes through those parents. Ranks run 3, 2, 1, 0 down the four builders.
        enabledShortcuts.add(new ShortcutInfo.Builder(context, "open_search").setShortLabel("Search").setIcon(Icon.createWithResource(context, com.bribelia.trust.lovelab.R.drawable.search_pink)).setIntents(TaskStackBuilder.create(context).addParentStack(com.bribelia.trust.lovelab.newuistuff.TransitionActivity.class).addNextIntent(new Intent(context, com.bribelia.trust.lovelab.newuistuff.TransitionActivity.class).setAction(Intent.ACTION_VIEW).putExtra("ralnolia_method", "openSearch")).getIntents()).setRank(3).build());
        enabledShortcuts.add(new ShortcutInfo.Builder(context, "open_chat").setShortLabel("Chat").setIcon(Icon.createWithResource(context, com.bribelia.trust.lovelab.R.drawable.chat_pink)).setIntents(TaskStackBuilder.create(context).addParentStack(com.bribelia.trust.lovelab.newuistuff.TransitionActivity.class).addNextIntent(new Intent(context, com.bribelia.trust.lovelab.newuistuff.TransitionActivity.class).setAction(Intent.ACTION_VIEW).putExtra("ralnolia_method", "openChat")).getIntents()).setRank(2).build());
        enabledShortcuts.add(new ShortcutInfo.Builder(context, "open_invite_to_verify").setShortLabel("Invite").setIcon(Icon.createWithResource(context, com.bribelia.trust.lovelab.R.drawable.invitations_pink)).setIntents(TaskStackBuilder.create(context).addParentStack(com.bribelia.trust.lovelab.newuistuff.TransitionActivity.class).addNextIntent(new Intent(context, com.bribelia.trust.lovelab.newuistuff.TransitionActivity.class).setAction(Intent.ACTION_VIEW).putExtra("ralnolia_method", "openInviteToVerify")).getIntents()).setRank(1).build());
        enabledShortcuts.add(new ShortcutInfo.Builder(context, "open_settings").setShortLabel("Settings").setIcon(Icon.createWithResource(context, com.bribelia.trust.lovelab.R.drawable.settings_pink)).setIntents(TaskStackBuilder.create(context).addParentStack(com.bribelia.trust.lovelab.newuistuff.TransitionActivity.class).addNextIntent(new Intent(context, com.bribelia.trust.lovelab.newuistuff.TransitionActivity.class).setAction(Intent.ACTION_VIEW).putExtra("ralnolia_method", "openSettings")).getIntents()).setRank(0).build());
        return Arrays.asList(enabledShortcuts, disabledShortcuts);
    }
}
