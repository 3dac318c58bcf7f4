/*
 * Tests the photo proof that raises a member from trust level 1 to 2 by comparing a stored profile
 * photo with a new picture. member seeds photos on the backend and social proof, then logs in;
 * cameraProof opens the proof from My profile and waits until its photos load. chooseAndContinue
 * selects the photo and selfie or takePhoto supplies the camera picture. photoTaken plays the
 * camera and uCrop: it writes the picture to the URIs the app named and feeds back RESULT_OK, so
 * the app sees a file as if captured. Faces are JPEGs drawn with AWT by picture, and
 * grantPermissions registers MediaScanner under the media store authority before any proof
 * activity is built.
 */
package com.bribelia.trust.lovelab;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelia.trust.lovelab.newuistuff.CameraProofActivity1;
import com.bribelia.trust.lovelab.newuistuff.CameraProofActivity2;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.NewPhotoIdentityIntro;
import com.bribelia.trust.lovelab.newuistuff.NewPhotoIdentitySelectPhoto;
import com.bribelia.trust.lovelab.newuistuff.NewVerifyPhotoResultActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Outcomes are checked on the next activity the app starts, its toasts and the server's trustLevel
 * and match fields.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoProofTest {

    @Test
    public void aSelfieOfTheSamePersonPassesPhotoProof() throws Exception {
        Backend backend = TestServer.start();
        // A level-1 member whose only photo, tagged "profile", has a face centred at 150,150.
        String id = member(backend, face(150, 150));
        CameraProofActivity1 one = cameraProof();
        // The selfie is the same face moved 4 pixels right, close enough to count as the same
        // person.
        Intent result = selfie(chooseAndContinue(one), face(154, 150));
        assertEquals(NewVerifyPhotoResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("result", false));
        // A passing proof raises the stored trust level from 1 to 2.
        assertEquals(2, backend.user(id).get("trustLevel").getAsInt());

        NewVerifyPhotoResultActivity done = Robolectric.buildActivity(NewVerifyPhotoResultActivity.class, result).setup().get();
        // On success the result screen labels its try_again button "Done", and that button leads
        // back to MainActivity.
        assertEquals("Done", ((TextView) done.findViewById(R.id.try_again)).getText().toString());
        done.findViewById(R.id.try_again).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(done).getComponent().getClassName());
    }

    @Test
    public void aPhotoWithNoFaceGivesTheMessage() throws Exception {
        // picture(null) draws only the background, so face detection finds nothing in the stored
        // photo.
        member(TestServer.start(), picture(null));
        CameraProofActivity1 one = cameraProof();
        clickable(one.findViewById(R.id.camera_proof_activity_1_photos_slider)).performClick();
        one.findViewById(R.id.camera_proof_activity_1_continue_button).performClick();
        TextView top = one.findViewById(R.id.camera_proof_activity_1_top_textview);
        // The message appears asynchronously, so the top text is polled until it starts with it;
        // no "Ready!" dialog may have opened.
        assertNotNull(await(() -> top.getText().toString().startsWith("We're having trouble pinpointing your face") ? true : null));
        assertNull(TrustLadderTest.dialogShowing("Ready!"));
    }

    @Test
    public void aSelfieOfAnotherFaceDoesNotPass() throws Exception {
        Backend backend = TestServer.start();
        // The selfie's face sits at 70,210, far from 150,150, so the two faces are not expected to
        // match.
        String id = member(backend, face(150, 150));
        // selfie returns null because no activity with a component was started after the crop.
        assertNull(selfie(chooseAndContinue(cameraProof()), face(70, 210)));
        assertEquals("Make sure it's only you and there is sufficient lighting.", ShadowToast.getTextOfLatestToast());
        // The server keeps the comparison score on the profile photo; below 0.8 it counts as no
        // match and the level stays 1.
        assertTrue(backend.user(id).getAsJsonArray("photos").get(0).getAsJsonObject().get("match").getAsDouble() < 0.8);
        assertEquals(1, backend.user(id).get("trustLevel").getAsInt());
    }

    @Test
    public void theTwoPhotoFlowComparesAProfilePhotoWithAPhotoTaken() throws Exception {
        Backend backend = TestServer.start();
        String id = member(backend, face(150, 150));
        grantPermissions();
        NewPhotoIdentityIntro intro = Robolectric.buildActivity(NewPhotoIdentityIntro.class).setup().get();
        intro.findViewById(R.id.verify_btn).performClick();
        NewPhotoIdentitySelectPhoto select = Robolectric.buildActivity(NewPhotoIdentitySelectPhoto.class, nextStarted(intro)).setup().get();
        // a first photo from the library is uploaded, and its spinner goes; then the profile photo replaces it
        select.findViewById(R.id.photo_identity_picture_1).performClick();
        // Row 2 of the source dialog must be "Photo Library"; picking it starts a gallery request
        // answered below with a temp file.
        ListView firstSources = ShadowDialog.getLatestDialog().findViewById(R.id.socialProof_list);
        assertEquals("Photo Library", firstSources.getAdapter().getItem(2));
        shadowOf(firstSources).performItemClick(2);
        Uri picked = Uri.fromFile(File.createTempFile("picked", ".jpg"));
        write(picked, face(150, 150));
        // The gallery result carries the picked file's URI, after which the app starts uCrop,
        // whose output is written and returned next.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(select).getNextStartedActivity();
        write(crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI), face(150, 150));
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, (Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)));
        settle();
        // Once settled no "Please Wait..." dialog may remain, meaning the first upload finished.
        assertNull(TrustLadderTest.dialogShowing("Please Wait..."));
        // The slider gets a clickable view only after the photos load, so it is polled for, then
        // tapped.
        await(() -> clickable(select.findViewById(R.id.user_photos_slider))).performClick();
        select.findViewById(R.id.photo_identity_picture_bottom_button).performClick();
        // a photo taken of another face: no match, the app says why
        assertNull(takePhoto(select, face(70, 210)));
        select.findViewById(R.id.photo_identity_picture_bottom_button).performClick();
        settle();
        // A no-match comparison only shows this toast and leaves the level at 1.
        assertEquals("An error occurred: The photos do not match", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.user(id).get("trustLevel").getAsInt());
        // another photo of the same face for the second slot: a match
        select.findViewById(R.id.photo_identity_picture_2).performClick();
        // The same face moved 4 pixels right goes into the second slot, so this comparison should
        // match.
        assertNull(takePhoto(select, face(154, 150)));
        select.findViewById(R.id.photo_identity_picture_bottom_button).performClick();
        // On a match the bottom button starts the result screen with result true, and the server
        // level becomes 2.
        Intent result = nextStarted(select);
        assertEquals(NewVerifyPhotoResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("result", false));
        assertEquals(2, backend.user(id).get("trustLevel").getAsInt());
    }

    /** The "Take Photo" row of the photo source dialog, then the camera's picture. */
    private static Intent takePhoto(Activity a, byte[] picture) throws Exception {
        // Row 0 must be "Take Photo"; clicking it starts the camera intent that photoTaken
        // answers.
        ListView sources = ShadowDialog.getLatestDialog().findViewById(R.id.socialProof_list);
        assertEquals("Take Photo", sources.getAdapter().getItem(0));
        shadowOf(sources).performItemClick(0);
        return photoTaken(a, picture);
    }

    /** A member at level 1 (social proof done) with the given photos on the server, signed in. */
    private static String member(Backend backend, byte[]... images) {
        // The account is signed up first so the backend has an id to attach photos and social
        // proof to.
        String email = signUp();
        String id = backend.userIdByEmail(email);
        JsonArray photos = new JsonArray(), auth = new JsonArray();
        for (int i = 0; i < images.length; i++) {
            // Files are named from the user id followed by the index, so for an id u7 the first
            // two are u70.jpg and u71.jpg; the first is tagged "profile", the rest "album".
            backend.putFile("/files/" + id + i + ".jpg", images[i]);
            JsonObject photo = new JsonObject();
            photo.addProperty("url", "http://127.0.0.1:8089/files/" + id + i + ".jpg");
            photo.addProperty("tag", i == 0 ? "profile" : "album");
            photos.add(photo);
        }
        backend.set(id, "photos", photos);
        // An Instagram entry in authData is what the tests use as social proof, putting the member
        // at level 1.
        JsonObject instagram = new JsonObject();
        instagram.addProperty("network", "instagram");
        auth.add(instagram);
        backend.set(id, "authData", auth);
        // Logging in after seeding makes the app load the photos and level just set.
        logIn(email);
        return id;
    }

    private static void grantPermissions() {
        // Granting these permissions lets the proof screens open the camera and storage without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaScanner under the media store authority so the app's media store calls
        // reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** My profile's photo row (the camera permissions granted): the photo proof's first step, its photos loaded. */
    private static CameraProofActivity1 cameraProof() throws Exception {
        // Permissions and the provider are set up before My profile is built, since the proof
        // screen is opened from it.
        grantPermissions();
        MainActivity main = TrustLadderTest.myProfile();
        main.findViewById(R.id.photolayout).performClick();
        CameraProofActivity1 one = Robolectric.buildActivity(CameraProofActivity1.class, nextStarted(main)).setup().get();
        // Waits until the photo slider holds a clickable view, meaning the photos have loaded.
        await(() -> clickable(one.findViewById(R.id.camera_proof_activity_1_photos_slider)));
        return one;
    }

    /** Taps the shown photo and Continue, then "Ready!": returns the start of the selfie step. */
    private static Intent chooseAndContinue(CameraProofActivity1 one) throws Exception {
        clickable(one.findViewById(R.id.camera_proof_activity_1_photos_slider)).performClick();
        one.findViewById(R.id.camera_proof_activity_1_continue_button).performClick();
        // The "Ready!" dialog appears asynchronously; its OK button starts the selfie step whose
        // intent is returned.
        await(() -> TrustLadderTest.dialogShowing("Ready!")).findViewById(R.id.ok).performClick();
        return nextStarted(one);
    }

    /** The selfie step: the camera (the host's part) gives the picture, cropped as taken; returns what the step opens. */
    private static Intent selfie(Intent step, byte[] picture) throws Exception {
        // Builds the selfie activity from the step's intent; setup makes it start the camera,
        // which photoTaken answers.
        return photoTaken(Robolectric.buildActivity(CameraProofActivity2.class, step).setup().get(), picture);
    }

    /** The camera the activity started gives the picture, cropped as taken; returns what the activity opens next. */
    private static Intent photoTaken(Activity two, byte[] picture) throws Exception {
        // The camera intent names the output file in EXTRA_OUTPUT; the picture is written there
        // before RESULT_OK is sent with an empty intent.
        Intent camera = shadowOf(two).getNextStartedActivity();
        write(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture);
        shadowOf(two).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(two).getNextStartedActivity();
        // uCrop's output URI is written with the same picture, so the crop leaves the image
        // unchanged.
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        write(cropped, picture);
        shadowOf(two).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        settle();
        Intent next = shadowOf(two).getNextStartedActivity();
        // Only explicit intents count as the next screen; null when nothing was started or the
        // intent names no component.
        return next != null && next.getComponent() != null ? next : null;
    }

    private static void write(Uri file, byte[] bytes) throws Exception {
        // Uses only the URI's path, so it works for file URIs such as those the tests create.
        try (FileOutputStream out = new FileOutputStream(new File(file.getPath()))) {
            out.write(bytes);
        }
    }

    /**
     * Depth-first search for the first shown view with a click listener, starting at v itself;
     * null when v is missing or hidden, or no shown descendant listens.
     */
    static View clickable(View v) {
        if (v == null || !v.isShown()) return null;
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View c = clickable(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    /** A picture with one face (as the FaceDetector shadow sees it: a skin-coloured oval) centred at x, y. */
    static byte[] face(int x, int y) throws Exception {
        return picture(new int[]{x, y});
    }

    static byte[] picture(int[] face) throws Exception {
        // A 300 by 300 dark canvas; with no face given it stays empty.
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(30, 30, 60));
        g.fillRect(0, 0, 300, 300);
        if (face != null) {
            g.setColor(new Color(224, 172, 105));
            // The face oval is 140 by 180 centred on x, y, so face(150, 150) spans 80 to 220
            // across and 60 to 240 down.
            g.fillOval(face[0] - 70, face[1] - 90, 140, 180);
            g.setColor(new Color(40, 20, 10));
            // Two 16 by 10 dark eye ovals sit 25 pixels above the centre, one starting 40 pixels
            // left of it and one 24 pixels right of it.
            g.fillOval(face[0] - 40, face[1] - 25, 16, 10);
            g.fillOval(face[0] + 24, face[1] - 25, 16, 10);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded as JPEG, the format the stored photo file names use.
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** The device's media scanner (the host's part), which Intent asks about a camera's output file: it answers with the file itself. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any call with a bundle whose EXTRA_STREAM is a file URI built from the argument
         * path; every other provider method gives an empty answer.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
