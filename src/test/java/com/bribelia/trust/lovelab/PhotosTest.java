/*
 * Tests the Edit Photos screen and the photo pickers that add to it: ordering, refresh, the
 * ten-photo limit, expired sessions, set-as-profile, deletion, camera, gallery, Instagram and
 * Facebook. openEditPhotos seeds photos through ApiCalls.addPhotos, opens the editor from My
 * profile's edit button and keeps the main screen's controller in main. The grid's contents are
 * read by reflection from its adapter's mListPhotos list through shownUrls and field. Camera,
 * gallery and uCrop are played by writing image bytes to the URIs the app asked for and returning
 * results with receiveResult. Every crop writes png(1), so a downloaded photo equal to it shows
 * the cropped file was uploaded.
 */
package com.bribelia.trust.lovelab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.api.ApiHelper;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.User;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject;
import com.bribelia.trust.lovelab.fromoldapp.backend.FacebookPhotoGrid;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.newuistuff.CameraProofActivity1;
import com.bribelia.trust.lovelab.newuistuff.FacebookAlbumListActivity;
import com.bribelia.trust.lovelab.newuistuff.InstagramPhotoGrid;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.NewEditPhotosActivity;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.cloudinary.Cloudinary;
import com.cloudinary.utils.ObjectUtils;
import com.daimajia.slider.library.SliderLayout;
import com.yalantis.ucrop.UCrop;
import com.google.gson.JsonElement;

import com.google.gson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * The main screen's controller from openEditPhotos, kept so a test can restart it after
     * leaving the editor; JUnit creates a new instance per test.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void editPhotosShowsMyPhotosProfileFirstAndRefreshes() throws Exception {
        TestServer.start();
        NewEditPhotosActivity edit = openEditPhotos(3);
        // addPhotos(3, 0) stores 0, 1 and 2 with 2 as profile; the grid puts the profile photo
        // first, giving 2, 0, 1.
        assertEquals(Arrays.asList(url(2), url(0), url(1)), shownUrls(edit));
        // The profile photo's edit button is invisible while the others show theirs.
        assertEquals(View.INVISIBLE, editButton(edit, 0).getVisibility());
        assertEquals(View.VISIBLE, editButton(edit, 1).getVisibility());

        // Adds 3 to 9 as album photos, 10 in all.
        addPhotos(7, 3);
        SwipeRefreshLayout swipe = edit.findViewById(R.id.edit_photos_swipe_layout);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        // The refresh listener is called directly, read from the layout's private field, then let
        // finish.
        settle();
        assertEquals(10, shownUrls(edit).size());
        edit.findViewById(R.id.activity_edit_photos_fab_gallery).performClick();
        // At 10 photos the gallery button only shows the limit toast and starts nothing for a
        // result.
        assertEquals(edit.getString(R.string.max_10_photos), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
    }

    @Test
    public void aSessionThatCannotBeRenewedEndsOnLandingPage() throws Exception {
        TestServer.start();
        NewEditPhotosActivity edit = openEditPhotos(2);
        // A bad authorization id together with a changed password means the session can be neither
        // used nor renewed.
        SharedPrefs.save("authorization_id", "ended");
        SharedPrefs.save("user_password", "changed");
        editButton(edit, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setasprofile).performClick();

        // The failed set-as-profile request sends the app to LandingPage, shows login_expired and
        // clears the stored password.
        assertEquals(LandingPage.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.login_expired)));
        assertNull(SharedPrefs.getString("user_password", null));
    }

    @Test
    public void setAsProfilePhotoMovesTheTagAndMyProfileStartsOnIt() throws Exception {
        Backend server = TestServer.start();
        NewEditPhotosActivity edit = openEditPhotos(3);
        String chosen = shownUrls(edit).get(2);
        // Position 2 holds url(1), given the order 2, 0, 1.
        assertEquals(url(1), chosen);
        editButton(edit, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setasprofile).performClick();
        settle();

        assertEquals(chosen, shownUrls(edit).get(0));
        // The server's "profile" tag moves to the chosen photo as well as the grid's first place.
        assertEquals(chosen, profileUrl(server));
        edit.onBackPressed();
        // Restarting the kept main screen reloads My profile; its slider is expected on position
        // 1, the index url(1) has in the seeded list 0, 1, 2.
        main.restart().resume();
        settle();
        SliderLayout slider = main.get().findViewById(R.id.user_photos_slider);
        assertEquals(1, slider.getCurrentPosition());
    }

    @Test
    public void deletePhotoRemovesItFromTheServerTheGridAndCloudinary() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        // The Cloudinary settings come from the admin config under the "cloudinery" key; a real
        // PNG is uploaded so deletion can be checked on the cloud URL.
        Map<?, ?> config = ApiHelper.getAdminConfigSynchronous("cloudinery");
        Map<?, ?> upload = new Cloudinary(config).uploader().upload(png(0xff0000), ObjectUtils.emptyMap());
        String cloudUrl = (String) upload.get("url");
        Photo cloudPhoto = new Photo();
        cloudPhoto.setUrl(cloudUrl);
        cloudPhoto.setCloudinaryId((String) upload.get("public_id"));
        cloudPhoto.setTag("album");
        addPhotos(cloudPhoto);
        // The cloud photo was stored first, then 0 and 1 with 1 as profile, so three photos are
        // shown.
        NewEditPhotosActivity edit = openEditPhotos(2);
        assertEquals(3, shownUrls(edit).size());
        assertEquals(200, status(cloudUrl));

        editButton(edit, shownUrls(edit).indexOf(cloudUrl)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deletephoto).performClick();
        settle();

        // After deleting, the grid keeps the profile photo first, the server holds two photos, and
        // the cloud URL answers 404 instead of 200.
        assertEquals(Arrays.asList(url(1), url(0)), shownUrls(edit));
        assertEquals(2, server.user(SharedPrefs.getString("user_id", null)).getAsJsonArray("photos").size());
        assertEquals(404, status(cloudUrl));
    }

    @Test
    public void cameraAndGalleryPhotosAreCroppedUploadedAndAdded() throws Exception {
        Backend server = TestServer.start();
        NewEditPhotosActivity edit = openEditPhotos(1);
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        edit.findViewById(R.id.activity_edit_photos_fab_camera).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera result starts no crop and adds nothing.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        assertEquals(1, shownUrls(edit).size());

        edit.findViewById(R.id.activity_edit_photos_fab_camera).performClick();
        camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The camera file named in EXTRA_OUTPUT gets a green PNG before RESULT_OK is sent.
        write(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), png(0x00ff00));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        String shot = cropAndAdd(edit);

        edit.findViewById(R.id.activity_edit_photos_fab_gallery).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(edit.getCacheDir(), "picked.png");
        // The gallery pick is a PNG in the editor's cache directory, returned as the result's data
        // URI.
        write(Uri.fromFile(picked), png(0xffff00));
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String picture = cropAndAdd(edit);

        // New photos are appended after the existing one in the order added.
        assertEquals(Arrays.asList(url(0), shot, picture), shownUrls(edit));
        assertEquals(3, server.user(SharedPrefs.getString("user_id", null)).getAsJsonArray("photos").size());
    }

    @Test
    public void instagramPhotoIsPickedFromPagedMediaUploadedAndAdded() throws Exception {
        instagramUser(TestServer.start());
        NewEditPhotosActivity edit = openEditPhotos(1);
        edit.findViewById(R.id.activity_edit_photos_fab_instagram).performClick();
        // The Instagram grid pages from 20 to 25 items, and the pick comes from the second page.
        assertAdded(pickFromInstagram(edit, true), 2);
    }

    @Test
    public void facebookPhotoIsPickedFromAnAlbumUploadedAndAdded() throws Exception {
        String fb = facebookUser(TestServer.start());
        NewEditPhotosActivity edit = openEditPhotos(1);
        edit.findViewById(R.id.activity_edit_photos_fab_fb).performClick();
        facebookSignIn(edit, fb);
        // Idling the main looper half a second lets the sign-in's delayed work run before the
        // album list is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        edit = assertAdded(pickFromFacebook(edit), 2);
        // A second Facebook pick goes straight to the albums without facebookSignIn, relying on
        // the sign-in kept from the first.
        edit.findViewById(R.id.activity_edit_photos_fab_fb).performClick();
        assertAdded(pickFromFacebook(edit), 3);
    }

    @Test
    public void pickersOpenedFromPhotoProofReturnToIt() throws Exception {
        Backend server = TestServer.start();
        instagramUser(server);
        String fb = facebookUser(server);
        logIn(signUp());
        // A single photo, tagged profile, is enough to reach the photo proof screen.
        addPhotos(1, 0);
        server.set(SharedPrefs.getString("user_id", null), "authData", JsonParser.parseString("[{\"network\":\"instagram\"}]")); // social proof: level 1
        // Reloading the user details makes the app hold level 1 before the main screen is built,
        // so the photo row leads to CameraProofActivity1.
        ApiCalls.getUserDetailsSynchronous();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.photolayout).performClick();
        Intent next = nextStarted(main);
        assertEquals(CameraProofActivity1.class.getName(), next.getComponent().getClassName());
        CameraProofActivity1 proof = Robolectric.buildActivity(CameraProofActivity1.class, next).setup().get();

        proof.findViewById(R.id.camera_proof_activity_1_fab_instagram).performClick();
        assertEquals(CameraProofActivity1.class.getName(), pickFromInstagram(proof, false).getComponent().getClassName());
        proof.findViewById(R.id.camera_proof_activity_1_fab_fb).performClick();
        facebookSignIn(proof, fb);
        assertEquals(CameraProofActivity1.class.getName(), pickFromFacebook(proof).getComponent().getClassName());
        // The seeded photo plus one from each picker gives three on the server.
        assertEquals(3, server.user(SharedPrefs.getString("user_id", null)).getAsJsonArray("photos").size());
    }

    /** Edit Photos, started again by the picker, shows the photos, the uploaded crop last. */
    private static NewEditPhotosActivity assertAdded(Intent next, int photos) throws Exception {
        assertEquals(NewEditPhotosActivity.class.getName(), next.getComponent().getClassName());
        NewEditPhotosActivity edit = Robolectric.buildActivity(NewEditPhotosActivity.class, next).setup().get();
        settle();
        assertEquals(photos, shownUrls(edit).size());
        // The last shown photo, downloaded, must equal png(1), the bytes crop wrote for uCrop's
        // output.
        assertArrayEquals(png(1), get(shownUrls(edit).get(photos - 1)));
        return edit;
    }

    /** An Instagram account with 25 photos, signed in on the device. */
    private static void instagramUser(Backend server) throws Exception {
        String ig = server.social().addInstagramUser("ann", "Ann Lee");
        // Photos get png(2) to png(26), so none equals the crop output png(1).
        for (int i = 0; i < 25; i++) server.social().addInstagramPhoto(ig, png(i + 2));
        server.social().signInInstagram(ig);
    }

    /** The Instagram grid the screen opened: its first page, the next one on scrolling where it pages, a photo picked and cropped; gives what the grid starts then. */
    private static Intent pickFromInstagram(Activity from, boolean pages) throws Exception {
        Intent next = nextStarted(from);
        assertEquals(InstagramPhotoGrid.class.getName(), next.getComponent().getClassName());
        InstagramPhotoGrid grid = Robolectric.buildActivity(InstagramPhotoGrid.class, next).setup().get();
        RecyclerView media = grid.findViewById(R.id.activity_photos_grid_recyclerview);
        // The grid's first page holds 20 of the 25 photos.
        assertEquals(20, media.getAdapter().getItemCount());
        int pick = 10;
        if (pages) {
            // The list is laid out first so it has children to scroll; the large scroll reaches
            // its end and triggers loading the next page.
            layOut(media);
            media.scrollBy(0, 100000);
            assertNotNull(await(() -> media.getAdapter().getItemCount() == 25 ? true : null));
            pick = 22;
        }
        media.scrollToPosition(pick);
        layOut(media);
        // The URL is read from the adapter's list at the picked position, to compare with the file
        // handed to uCrop.
        String picked = ((List<String>) field(media.getAdapter(), "photoUrls")).get(pick);
        media.findViewHolderForAdapterPosition(pick).itemView.findViewById(R.id.facebook_photos_recycler_tile_image).performClick();
        // crop returns uCrop's input URI, which must be the tapped photo's URL.
        assertEquals(picked, crop(grid).toString());
        return nextStarted(grid);
    }

    /** A Facebook account with albums Profile Pictures and Holidays (two photos). */
    private static String facebookUser(Backend server) throws Exception {
        String fb = FacebookTest.facebookUser(server, "fay@example.com");
        // Both photos go into an album named Holidays; the account's Profile Pictures album comes
        // from FacebookTest.facebookUser.
        server.social().addFacebookPhoto(fb, "Holidays", png(2));
        server.social().addFacebookPhoto(fb, "Holidays", png(3));
        return fb;
    }

    /** The Facebook albums the screen opened: album Holidays, a photo picked and cropped; gives what the grid starts then. */
    private static Intent pickFromFacebook(Activity from) throws Exception {
        Intent next = nextStarted(from);
        assertEquals(FacebookAlbumListActivity.class.getName(), next.getComponent().getClassName());
        FacebookAlbumListActivity albums = Robolectric.buildActivity(FacebookAlbumListActivity.class, next).setup().get();
        RecyclerView list = albums.findViewById(R.id.activity_facebook_album_list_recyclerview);
        List<FacebookDataObject.FacebookAlbum> shown = (List<FacebookDataObject.FacebookAlbum>) field(list.getAdapter(), "albumData");
        assertEquals(2, shown.size());
        layOut(list);
        // The albums' order is not assumed; Holidays is found by name in the adapter's list.
        int holidays = "Holidays".equals(shown.get(0).getNameOfAlbum()) ? 0 : 1;
        list.findViewHolderForAdapterPosition(holidays).itemView.findViewById(R.id.facebook_albums_recycler_tile_image).performClick();

        next = nextStarted(albums);
        assertEquals(FacebookPhotoGrid.class.getName(), next.getComponent().getClassName());
        FacebookPhotoGrid grid = Robolectric.buildActivity(FacebookPhotoGrid.class, next).setup().get();
        RecyclerView photos = grid.findViewById(R.id.activity_photos_grid_recyclerview);
        List<String> urls = (List<String>) field(photos.getAdapter(), "photoUrls");
        assertEquals(2, urls.size());
        layOut(photos);
        // Picks the second of the album's two photos and checks it is the one passed to uCrop.
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.facebook_photos_recycler_tile_image).performClick();
        assertEquals(urls.get(1), crop(grid).toString());
        return nextStarted(grid);
    }

    @Test
    public void socialSignInRefusedCancelledOrRevokedOpensNoPicker() throws Exception {
        Backend server = TestServer.start();
        String ig = server.social().addInstagramUser("ann", "Ann Lee");
        server.social().addInstagramPhoto(ig, png(2));
        NewEditPhotosActivity edit = openEditPhotos(1);

        edit.findViewById(R.id.activity_edit_photos_fab_instagram).performClick();
        settle();
        // With no stored token the Instagram button stores none, even after settle.
        assertNull(SharedPrefs.getString("instagram_access_token", null));
        SharedPrefs.save("instagram_access_token", "revoked");
        // A revoked token shows a dialog that must close by itself, checked by polling until it is
        // no longer showing.
        edit.findViewById(R.id.activity_edit_photos_fab_instagram).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(await(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true));

        edit.findViewById(R.id.activity_edit_photos_fab_fb).performClick();
        Intent login = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A cancelled Facebook login leaves no token once the main looper has idled.
        shadowOf(edit).receiveResult(login, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(await(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true));
        assertNull(SharedPrefs.getString("facebook_access_token", null));
        // Drains every start recorded so far; each must be implicit or the login itself, so no
        // picker screen was opened.
        for (Intent i; (i = shadowOf(edit).getNextStartedActivity()) != null; )
            assertTrue(i.getComponent() == null || i == login);
    }

    /** uCrop's part, then the upload: gives the URL the grid then shows. */
    private static String cropAndAdd(NewEditPhotosActivity edit) throws Exception {
        // The new photo's index is the old count, e.g. 1 when one photo was shown before.
        int before = shownUrls(edit).size();
        crop(edit);
        // The upload is asynchronous, so the grid is polled until it grows.
        assertNotNull(await(() -> shownUrls(edit).size() > before ? true : null));
        settle();
        String uploaded = shownUrls(edit).get(before);
        assertArrayEquals(png(1), get(uploaded));
        return uploaded;
    }

    /** uCrop's part: writes png(1) where uCrop was asked to, returns uCrop's input. */
    static Uri crop(Activity activity) throws Exception {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop intent must be both the next started-for-result and the next started activity.
        assertEquals(crop, shadowOf(activity).getNextStartedActivity());
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Whatever the source image, the cropped output written is png(1).
        write(out, png(1));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // Returns the input URI, so callers can check which picked photo was cropped.
        return crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
    }

    static void layOut(View view) {
        // Measures and lays out at 1080 by 1920 so a RecyclerView creates view holders for its
        // visible rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static byte[] png(int rgb) throws Exception {
        // A 4 by 4 image where only the top-left pixel takes rgb, the rest staying black; png(1)
        // and png(2) differ only in that pixel's value.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void write(Uri file, byte[] bytes) throws Exception {
        Files.write(new File(file.getPath()).toPath(), bytes);
    }

    static int status(String url) throws Exception {
        // Reads only the response code, not the body.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads one byte at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) != -1; ) out.write(b);
            return out.toByteArray();
        }
    }

    private static String profileUrl(Backend server) {
        // Returns the URL of the first stored photo tagged "profile", or null when none is.
        for (JsonElement p : server.user(SharedPrefs.getString("user_id", null)).getAsJsonArray("photos"))
            if ("profile".equals(p.getAsJsonObject().get("tag").getAsString())) return p.getAsJsonObject().get("url").getAsString();
        return null;
    }

    private static String url(int i) {
        return "http://127.0.0.1:8089/files/" + i + ".jpg";
    }

    /** Adds photos from..from+n-1 on the server; with from 0 the last one is the profile photo. */
    private static void addPhotos(int n, int from) {
        // Builds photos from to from+n-1: addPhotos(3, 0) gives 0, 1, 2 with 2 as profile, while
        // addPhotos(7, 3) gives 3 to 9, all album.
        Photo[] photos = new Photo[n];
        for (int i = 0; i < n; i++) {
            photos[i] = new Photo();
            photos[i].setUrl(url(from + i));
            photos[i].setTag(from == 0 && i == n - 1 ? "profile" : "album");
        }
        addPhotos(photos);
    }

    private static void addPhotos(Photo... photos) {
        User user = new User();
        // The photos are sent wrapped in a User, the form ApiCalls.addPhotos takes.
        user.setPhotos(photos);
        ApiCalls.addPhotos(user);
    }

    /** A stored login with n photos (the last the profile photo), then My profile's edit button. */
    private NewEditPhotosActivity openEditPhotos(int n) throws Exception {
        // Signs up only when no login is stored, so a test that already logged in keeps its
        // account and photos.
        if (SharedPrefs.getString("authorization_id", null) == null) logIn(signUp());
        addPhotos(n, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        main.get().findViewById(R.id.editimagebtn).performClick();
        Intent next = nextStarted(main.get());
        // The main screen is paused and stopped as if the editor covered it.
        main.pause().stop();
        while (shadowOf(main.get()).getNextStartedActivityForResult() != null) ;
        assertEquals(NewEditPhotosActivity.class.getName(), next.getComponent().getClassName());
        NewEditPhotosActivity edit = Robolectric.buildActivity(NewEditPhotosActivity.class, next).setup().get();
        settle();
        return edit;
    }

    private static List<String> shownUrls(NewEditPhotosActivity edit) throws Exception {
        List<String> urls = new ArrayList<>();
        for (Photo p : (List<Photo>) field(((RecyclerView) edit.findViewById(R.id.edit_photos_recycler_view)).getAdapter(), "mListPhotos")) urls.add(p.getUrl());
        return urls;
    }

    private static View editButton(NewEditPhotosActivity edit, int position) {
        RecyclerView grid = edit.findViewById(R.id.edit_photos_recycler_view);
        // A 20000-pixel-tall layout lets every grid position get a view holder, so
        // findViewHolderForAdapterPosition does not return null for rows off screen.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.editphoto);
    }

    static Object field(Object o, String name) throws Exception {
        // Searches the object's class and then each superclass for a declared field, making it
        // accessible before reading it.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
