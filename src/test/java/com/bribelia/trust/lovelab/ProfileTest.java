package com.bribelia.trust.lovelab;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.User;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProfileLookups;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ProfileTest {

    @Test
    public void showsTheStoredFieldsAsFormattedTheProfilePhotoFirstAndTheTrustTab() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        UserProfile me = GsonDataStore.getGsonUserObject();
        me.setHeight(5.08);
        me.setWeight(150.0);
        me.setBodyTypeId(2);
        me.setHasChildrenId(1);
        me.setAbout("Likes hiking");
        ApiCalls.updateUser(me);
        User photos = new User();
        photos.setPhotos(new Photo[]{photo("a.jpg", "album"), photo("b.jpg", "profile")});
        ApiCalls.addPhotos(photos);
        logIn(me.getEmail());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        assertEquals("5' 8\"", text(main, R.id.heighttxt));
        assertEquals("150", text(main, R.id.weighttxt));
        assertEquals(ProfileLookups.getBodyType("2"), text(main, R.id.bodytypetxt));
        assertEquals("No", text(main, R.id.childrentxt));
        assertEquals("Likes hiking", text(main, R.id.aboutmetxt));
        assertTrue(shows(main, "Ann, 36"));
        assertEquals(1, ((SliderLayout) main.findViewById(R.id.user_photos_slider)).getCurrentPosition());

        main.findViewById(R.id.profile_trust_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.trust_level_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.details_layout).getVisibility());
        main.findViewById(R.id.profile_details_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.details_layout).getVisibility());
    }

    @Test
    public void eachFieldDialogChangesTheValueOnTheServer() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        String id = SharedPrefs.getString("user_id", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        main.findViewById(R.id.bodytypetxt).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RadioButton third = (RadioButton) ((RadioGroup) picker.findViewById(R.id.radiogroup)).getChildAt(4);
        third.setChecked(true);
        picker.findViewById(R.id.ok).performClick();
        settle();
        assertEquals(3, server.user(id).get("bodyTypeId").getAsInt());
        assertEquals(third.getText().toString(), text(main, R.id.bodytypetxt));

        main.findViewById(R.id.heighttxt).performClick();
        Dialog height = ShadowDialog.getLatestDialog();
        ((NumberPicker) height.findViewById(R.id.Feet)).setValue(5);
        ((NumberPicker) height.findViewById(R.id.inches)).setValue(8);
        height.findViewById(R.id.ok).performClick();
        settle();
        assertEquals(5.08, server.user(id).get("height").getAsDouble(), 0.001);
        assertEquals("5' 8\"", text(main, R.id.heighttxt));

        main.findViewById(R.id.aboutmetxt).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        ((EditText) about.findViewById(R.id.aboutmetxt)).setText("Reads a lot");
        about.findViewById(R.id.ok).performClick();
        settle();
        assertEquals("Reads a lot", server.user(id).get("about").getAsString());

        main.findViewById(R.id.weighttxt).performClick();
        Dialog weight = ShadowDialog.getLatestDialog();
        ((EditText) weight.findViewById(R.id.numbers_dialog_edittext)).setText("160");
        weight.findViewById(R.id.numbers_dialog_confirm_text).performClick();
        settle();
        assertEquals(160.0, server.user(id).get("weight").getAsDouble(), 0);

        main.findViewById(R.id.weighttxt).performClick();
        weight = ShadowDialog.getLatestDialog();
        ((EditText) weight.findViewById(R.id.numbers_dialog_edittext)).setText("");
        weight.findViewById(R.id.numbers_dialog_confirm_text).performClick();
        assertTrue(weight.isShowing());
        weight.findViewById(R.id.numbers_dialog_cancel_text).performClick();
        settle();
        main.findViewById(R.id.bodytypetxt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cncl).performClick();
        settle();
        assertEquals(160.0, server.user(id).get("weight").getAsDouble(), 0);
        assertEquals(3, server.user(id).get("bodyTypeId").getAsInt());

        main.findViewById(R.id.dating_sites_screenname_editable).performClick();
        Dialog screenName = ShadowDialog.getLatestDialog();
        ((EditText) screenName.findViewById(R.id.aboutmetxt)).setText("ann_h");
        screenName.findViewById(R.id.ok).performClick();
        settle();
        assertEquals("ann_h", server.user(id).get("preferredNetworkUsername").getAsString());
    }

    private static Photo photo(String name, String tag) {
        Photo p = new Photo();
        p.setUrl("http://127.0.0.1:8089/" + name);
        p.setTag(tag);
        return p;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
