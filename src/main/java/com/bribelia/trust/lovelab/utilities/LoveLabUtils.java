/*
 * Static helpers that normalise photo lists, parse incoming data and drive small UI flows. The
 * photo helpers fill in missing dimension and tag values, pick the profile photo URL and pull
 * Cloudinary ids out of upload URLs. Every helper here that returns a photo list changes its Photo
 * objects in place and returns the same list. Several methods read and write flags through
 * SharedPrefs, so the review prompt, the version check and the Facebook sign-up flag depend on
 * keys saved by earlier calls. The rest turn SMS messages, API errors, criminal record arrays and
 * a JSON map of chat users into strings or entity lists.
 */
package com.bribelia.trust.lovelab.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.telephony.SmsMessage;

import com.google.firebase.crash.FirebaseCrash;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.ChatRoomUser;
import com.bribelia.trust.lovelab.entity.CriminalRecord;
import com.bribelia.trust.lovelab.entity.PersonName;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.facebook.FacebookUtils;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONObject;

import static com.bribelia.trust.lovelab.chatcallbacks.AppConstants.NEW_LINE;

/**
 * Holds only static methods and one constant, with no instance state; the only state shared
 * between calls is the SharedPrefs keys the methods read and write.
 */
public class LoveLabUtils {

    /**
     * An SMS body must contain this exact text for getSMSVerificationCode to accept it; the text
     * is removed and the first six characters of what remains become the code.
     */
    private final static String VERIFICATION_CODE_PREFIX = "Your Love Lab verification code is: ";

    /**
     * Sets a default dimension string only where the dimension is null or empty and keeps existing
     * values. Each photo is handled inside its own try, so a failing entry is skipped without
     * stopping the loop. A null or empty list is returned unchanged.
     */
    public static List<Photo> adjustPhotoDimens(List<Photo> photoList) {
        if (!ListUtils.isListNullOrEmpty(photoList)) {
            for (Photo photo : photoList) {
                try {
                    String dimensions = photo.getDimension();
                    if (StringUtils.isNullOrEmpty(dimensions)) {
                        photo.setDimension("500 * 500");
                    }
                } catch (Exception ex) {
                }
            }
        }
        return photoList;
    }

    /**
     * Unlike adjustPhotoDimens, this overwrites the dimension of every photo whatever its current
     * value. A null list is returned as null.
     */
    public static List<Photo> adjustPhotoDimensions(List<Photo> photoList) {
        if (photoList != null) {
            for (Photo photo : photoList) {
                photo.setDimension("500 * 500");
            }
        }
        return photoList;
    }

    /**
     * Gives each photo with a null or empty tag the tag profile, which makes it a candidate for
     * getPhotoUrl(List). Photos that already have another tag keep it.
     */
    public static List<Photo> adjustTags(List<Photo> photoList) {
        if (!ListUtils.isListNullOrEmpty(photoList)) {
            for (Photo photo : photoList) {
                try {
                    String tag = photo.getTag();
                    if (StringUtils.isNullOrEmpty(tag)) {
                        photo.setTag("profile");
                    }
                } catch (Exception ex) {
                }
            }
        }
        return photoList;
    }

    /**
     * Sets the Facebook sign-up flag from the stored credentials. A stored email with no stored
     * password counts as Facebook sign-up, and an email plus a password counts as normal sign-up.
     * With no stored email the flag is left as it was and only a log line is written.
     */
    public static void alterSPForFacebook(UserProfile user) {
        String email = SharedPrefs.getString("user_email", null);
        String password = SharedPrefs.getString("user_password", null);

        if (email != null && password == null) {
            SharedPrefs.save("facebook_sign_up", true);
        } else if (email != null && password != null) {
            SharedPrefs.save("facebook_sign_up", false);
        } else {
            AppLog.m("technically, this should not be hit");
        }

        // The Facebook id is saved only when non-empty, so an id saved earlier is kept if this
        // lookup yields nothing.
        String facebookId = FacebookUtils.getFacebookUserId(user);
        if (!StringUtils.isNullOrEmpty(facebookId)) {
            SharedPrefs.save("facebook_id", facebookId);
        }
    }

    /**
     * Marks the profile active on every call and returns the same object, or null for null.
     */
    public static UserProfile alterUserBeforeCall(UserProfile user) {
        if (user != null) {
            user.setActive(true);

            // Must run before the flag is set below. A profile without the flag gets all three
            // search options turned on once; after that the flag is true, so later calls leave the
            // user's own search settings alone.
            if (!user.isUserCreatedOrUpdatedAfterV3()) {
                user.setSearchableByEmail(true);
                user.setSearchableByLoveLabId(true);
                user.setSearchableByPhone(true);
            }

            // this indicates that this user has been brought forward to APP version 3
            user.setUserCreatedOrUpdatedAfterV3(true);
        }
        return user;
    }

    /**
     * Builds a fresh options object on each call: a square 1:1 crop with the app's pink for the
     * frame and toolbar and the darker pink for the status bar.
     */
    public static UCrop.Options buildUCropOptionsForLoveLab() {
        UCrop.Options uCropOptions = new UCrop.Options();
        uCropOptions.withAspectRatio(1, 1);
        uCropOptions.setCropFrameColor(AppConstants.COLOR_LOVE_LAB_PINK);
        uCropOptions.setStatusBarColor(AppConstants.COLOR_LOVE_LAB_PINK_DARKER);
        uCropOptions.setToolbarColor(AppConstants.COLOR_LOVE_LAB_PINK);
        return uCropOptions;
    }

    /**
     * The stored marker defaults to 0 when absent, so a fresh install is below both thresholds and
     * gets the wipe. Example: a stored 3.0 is below 3.1, so all prefs and DB data are deleted. A
     * stored 3.2 passes the outer check but not the inner one, so nothing is deleted.
     */
    public static void checkVersionWithOptions() {
        double versionNumber = SharedPrefs.getDouble("startup_version_check", 0);
        if (versionNumber < 3.25) {
            if (versionNumber < 3.1) {
                // this is intentional
                PersistenceHelper.deleteAllPrefsAndDBData(true);
            }
        }
        // Saved unconditionally after the check, including right after a wipe, so the next start
        // reads 3.25 and skips the wipe.
        SharedPrefs.save("startup_version_check", 3.25);
    }

    /**
     * Matching ignores case. Null, empty and unrecognised values all fall back to 2, the same code
     * as female. For example, "male" or "Men" gives 1 and "both" gives 3.
     */
    public static int convertGender(String genderRaw) {
        int genderFinal = 2;
        if (!StringUtils.isNullOrEmpty(genderRaw)) {
            if (genderRaw.equalsIgnoreCase("M") || genderRaw.equalsIgnoreCase("Male") || genderRaw.equalsIgnoreCase("Men")) {
                genderFinal = 1;
            } else if (genderRaw.equalsIgnoreCase("F") || genderRaw.equalsIgnoreCase("Female")) {
                genderFinal = 2;
            } else if (genderRaw.equalsIgnoreCase("Both")) {
                genderFinal = 3;
            }
        }
        return genderFinal;
    }

    /**
     * Builds one text block per record, numbered from 1, with each field on its own line. Fields
     * reached through nested objects each sit in their own try, so a missing part prints NA or N/A
     * instead of dropping the record. A null array returns null.
     */
    public static String criminalRecordPrettifier(CriminalRecord[] criminalRecordArray) {
        String criminalRecordFinal;
        if (criminalRecordArray == null) {
            criminalRecordFinal = null;
        } else {
            StringBuilder sbFinal = new StringBuilder();
            int criminalRecordCounter = 1;

            for (CriminalRecord criminalRecord : criminalRecordArray) {
                sbFinal.append("Item Number " + criminalRecordCounter);
                sbFinal.append(NEW_LINE);

                // in case there's some kind of null value for criminal record
                if (criminalRecord == null) {
                    // A null entry is replaced by an empty record so the getters below still run
                    // and the entry still gets its numbered block.
                    criminalRecord = new CriminalRecord();
                }

                PersonName personName = criminalRecord.getName();
                // Only the first name is shown, and a missing name object prints N/A.
                String name = personName != null ? personName.getFirst() : "N/A";
                sbFinal.append("Name: " + name);
                sbFinal.append(NEW_LINE);

                sbFinal.append("Case Type Description: ");
                try {
                    sbFinal.append(criminalRecord.getCaseTypeDescription());
                } catch (Exception ignored) {
                    sbFinal.append("NA");
                }
                sbFinal.append(NEW_LINE);

                // Appended by string concatenation, so a null data source prints as the text null.
                sbFinal.append("Data Source: " + criminalRecord.getDataSource());
                sbFinal.append(NEW_LINE);

                try {
                    sbFinal.append("Date of Birth: XX/XX/XXXX");
                } catch (Exception ignored) {
                    sbFinal.append("Date of Birth: N/A");
                }
                sbFinal.append(NEW_LINE);

                sbFinal.append("Country: ");
                try {
                    sbFinal.append(criminalRecord.getCountyOfOrigin());
                } catch (Exception ignored) {
                    sbFinal.append("NA");
                }
                sbFinal.append(NEW_LINE);

                try {
                    // A null address makes getState() throw inside the try, which prints State: NA
                    // instead.
                    sbFinal.append("State: " + criminalRecord.getAddress().getState());
                } catch (Exception ignored) {
                    sbFinal.append("State: NA");
                }
                sbFinal.append(NEW_LINE);

                try {
                    sbFinal.append("Case Number: " + criminalRecord.getCaseNumber());
                } catch (Exception ignored) {
                    sbFinal.append("Case Number: NA");
                }
                sbFinal.append(NEW_LINE);

                sbFinal.append("Case Filing Date: ");
                try {
                    // Printed in month/day/year order. A null filing date throws on the first
                    // lookup and the catch prints NA.
                    sbFinal.append(criminalRecord.getCaseFilingDate().getMonth() + "/" + criminalRecord.getCaseFilingDate().getDay() + "/" + criminalRecord.getCaseFilingDate().getYear());
                } catch (Exception ignored) {
                    sbFinal.append("NA");
                }
                sbFinal.append(NEW_LINE);

                try {
                    // assuming it will be an array, but doens't seem to have any samples
                    String[] offenseTemp = criminalRecord.getOffenses().getOffense()[0].getCourt().getOffense();
                    String offense = "";
                    for (String offT : offenseTemp) {
                        // Each part is followed by a space, so the parts A and B give "A B " with
                        // a trailing space. An empty parts array leaves the string empty, which
                        // the next line turns into N/A.
                        offense += offT + " ";
                    }
                    offense = StringUtils.isNullOrEmpty(offense) ? "N/A" : offense;
                    sbFinal.append("Offense: " + offense);
                } catch (Exception ignored) {
                    sbFinal.append("Offense: N/A");
                }
                sbFinal.append(NEW_LINE);

                sbFinal.append("Disposition: ");
                try {
                    // Uses the same first-offense court path as the offense line, so any null or
                    // empty array along it prints NA.
                    sbFinal.append(criminalRecord.getOffenses().getOffense()[0].getCourt().getDisposition());
                } catch (Exception ignored) {
                    sbFinal.append("NA");
                }
                sbFinal.append(NEW_LINE);

                sbFinal.append("DispositionDate: ");
                try {
                    // Three separate lookups of the disposition date build month/day/year. A null
                    // date or path falls through to NA.
                    sbFinal.append(criminalRecord.getOffenses().getOffense()[0].getCourt().getDispositionDate().getMonth() + "/" + criminalRecord.getOffenses().getOffense()[0].getCourt().getDispositionDate().getDay() + "/" + criminalRecord.getOffenses().getOffense()[0].getCourt().getDispositionDate().getYear());
                } catch (Exception ignored) {
                    sbFinal.append("NA");
                }
                sbFinal.append(NEW_LINE);

                sbFinal.append("Level: ");
                try {
                    // Same first-offense court path again; a failure prints NA.
                    sbFinal.append(criminalRecord.getOffenses().getOffense()[0].getCourt().getLevel());
                } catch (Exception ignored) {
                    sbFinal.append("NA");
                }
                sbFinal.append(NEW_LINE);

                sbFinal.append("State Of Origin: " + criminalRecord.getStateOfOrigin());
                sbFinal.append(NEW_LINE);

                // A blank line, the dashed separator and three more line breaks divide each record
                // from the next.
                sbFinal.append(NEW_LINE + "-----------------------------------------------------" + NEW_LINE + NEW_LINE + NEW_LINE);

                criminalRecordCounter += 1;
            }

            if (sbFinal == null) {
                criminalRecordFinal = null;
            } else if (sbFinal.length() <= 1) {
                // An empty input array leaves the builder empty, so an empty result is returned as
                // null rather than as an empty string.
                criminalRecordFinal = null;
            } else {
                criminalRecordFinal = sbFinal.toString();

            }

        }
        return criminalRecordFinal;
    }

    /**
     * Prefers the API's own error field, then the exception message, then the default text. A null
     * exception also gives the default.
     */
    public static String getErrorString(ApiErrorException exception) {
        String errorString = "Unknown Error";

        if (exception != null) {
            String err = exception.getErr();
            String message = exception.getMessage();

            errorString = (err != null ? err : (message != null ? message : errorString));
        }

        return errorString;
    }

    /**
     * Null-safe accessor that the list overload calls once its loop has picked a photo.
     */
    public static String getPhotoUrl(Photo photo) {
        if (photo == null) {
            return null;
        } else {
            return photo.getUrl();
        }
    }

    /**
     * Takes in a list of {@link Photo} objects, and gets the URL of the last one with the tag "profile".
     *
     * @param photoList
     * @return the profile photo URL, or null if there is none
     */
    public static String getPhotoUrl(List<Photo> photoList) {
        if (photoList == null || photoList.size() == 0) {
            return null;
        } else {
            Photo photo = null;
            String tag;
            // Photos tagged album are skipped. A photo whose tag is null throws inside the try and
            // is skipped too, and any other tag is ignored. Later matches overwrite earlier ones,
            // so tags [profile, album, profile] return the third photo's URL.
            for (Photo indivP : photoList) {
                try {
                    tag = indivP.getTag();
                    if (tag.equalsIgnoreCase("album")) {
                        continue;
                    }
                    if (tag.equalsIgnoreCase("profile")) {
                        photo = indivP;
                    }
                } catch (Exception ex) {
                }
            }
            // With no profile match, photo is still null and the single-photo overload returns
            // null.
            return getPhotoUrl(photo);
        }
    }

    /**
     * Scans the messages in order and returns the code from the first body that contains the
     * prefix. Returns null when nothing matches or the array is null or empty.
     */
    public static String getSMSVerificationCode(SmsMessage[] messages) {
        String verificationCode = null;
        if (messages != null && messages.length != 0) {
            for (SmsMessage sms : messages) {
                String body = sms.getMessageBody();
                String from2 = sms.getOriginatingAddress();
                String from = sms.getDisplayOriginatingAddress();
                AppLog.m("from == " + from2);
                AppLog.m("from2 == " + from);

                // we want to check body, because from/from2 won't change -- body is important, because
                // there will be a verification number that's in here
                if (!StringUtils.isNullOrEmpty(body) && body.contains(VERIFICATION_CODE_PREFIX)) {
                    // Removes the prefix wherever it occurs. Example: a body of the prefix
                    // followed by 123456 gives 123456 after the substring below. The remaining
                    // text must be at least six characters long, or substring throws.
                    verificationCode = body.replace(VERIFICATION_CODE_PREFIX, "");

                    // this is what substring does -- gives a subset of data starting at 0 AND ENDING at 5 (which is technically 6 characters)
                    verificationCode = verificationCode.substring(0, 6);

                    return verificationCode;
                }
            }
        }
        return verificationCode;
    }

    /**
     * Decides whether to show the rate-the-app dialog from stored flags, and records each answer.
     * It returns at once once the user has reviewed or chose never. Otherwise the dialog shows on
     * the first check, and later only while fewer than 10 prompts are recorded and more than four
     * days have passed since the last one, or no time is stored.
     */
    public static void handleReviewProcess(final Activity activity, final Context context) {

        // if user already rated app, then don't ask again
        boolean userReviewedApp = SharedPrefs.getBoolean("user_already_reviewed", false);
        if (userReviewedApp) {
            return;
        } else {

            // user said no forever, we won't ask them again
            boolean dontAskAgainForever = SharedPrefs.getBoolean("dont_ask_review_again", false);
            if (dontAskAgainForever) {
                return;
            }

            // default to false -- we can ask a user once again in 4 days if they haven't reviewed yet and, haven't said not to ask again, or, have said "no" in the dialog window
            boolean askedUserToReviewApp = SharedPrefs.getBoolean("asked_user_to_review", false);
            final int numTimes = SharedPrefs.getInt("num_times_asked_to_review", 0);
            long lastTimeEpoch = SharedPrefs.getLong("last_time_asked_for_review", 0);
            // numTimes and currentTime are final because the dialog callback reads them later. The
            // saved count and time therefore reflect when the dialog was built, not when it was
            // answered.
            final long currentTime = DateUtils.getCurrentDateLong();

            boolean showReviewDialog = false;

            // true the first time asked to review
            boolean firstTimeAskedAboutReview = !askedUserToReviewApp;

            if (!firstTimeAskedAboutReview) {
                /**
                 * only ask a user again if asked fewer than 10 times already, and only if the last time we
                 * asked them was more than 4 days ago (or unknown)
                 */
                if (numTimes < 10 && (lastTimeEpoch <= 0 || currentTime - lastTimeEpoch > 4 * 24 * 60 * 60 * 1000L)) {
                    showReviewDialog = true;
                }
            } else {
                // we default to true if this is the first time we are asking a user to review
                showReviewDialog = true;
            }

            if (showReviewDialog) {
                // Whatever button index arrives, the count, the asked flag and the timestamp are
                // saved before the switch, so Later still starts a new four-day wait.
                DialogUtils.dimDialog(DialogUtils.buildOptionDialog(context, new DialogUtils.DialogCallback() {
                    @Override
                    public void dialogFinished(Object result, int which) {
                        try {
                            SharedPrefs.save("num_times_asked_to_review", numTimes + 1);
                            SharedPrefs.save("asked_user_to_review", true);
                            SharedPrefs.save("last_time_asked_for_review", currentTime);

                            switch (which) {
                                // Case 1 is logged as a yes. It sets the reviewed flag that makes
                                // later calls return at once, then opens the store page for result
                                // with request code 1078.
                                case 1: {
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.bribelia.trust.lovelab");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                    SharedPrefs.save("user_already_reviewed", true);
                                    MyApplication.getInstance().makeAnalyticsHit("Review Android Application", "User clicked yes to review app", "REVIEWS");

                                    activity.startActivityForResult(intent, 1078);
                                }
                                break;
                                case 2:
                                    MyApplication.getInstance().makeAnalyticsHit("Review Android Application", "User clicked later to review app", "REVIEWS");
                                    break;
                                case 3:
                                    // Case 3 sets the never flag that the early return above
                                    // checks, so the dialog is not built again.
                                    SharedPrefs.save("dont_ask_review_again", true);
                                    MyApplication.getInstance().makeAnalyticsHit("Review Android Application", "User clicked never to review app", "REVIEWS");
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception ex) {
                            // Errors inside the callback are logged to Firebase Crash and not
                            // rethrown, so the dialog closes normally.
                            FirebaseCrash.log("ERROR ON RATE US -- " + ex.getMessage());
                        }
                    }
                },
                        "Sure!",
                        "Later",
                        "Never",
                        "Enjoying the App?",
                        activity.getString(R.string.review_rating_text))).show();
            }
        }
    }

    /**
     * Compares URLs without regard to case. A null profile, a null or empty new URL, or an empty
     * photo list all give false, and photos with a null or empty URL never match.
     */
    public static boolean isPhotoAlreadyInAlbum(UserProfile profileTemp, String newPhotoUrl) {
        if (profileTemp != null && !StringUtils.isNullOrEmpty(newPhotoUrl)) {
            List<Photo> photoList = profileTemp.getPhotos();
            if (!ListUtils.isListNullOrEmpty(photoList)) {
                for (Photo currentPhoto : photoList) {
                    String photoUrlCurrent = currentPhoto.getUrl();
                    if (!StringUtils.isNullOrEmpty(photoUrlCurrent) && photoUrlCurrent.equalsIgnoreCase(newPhotoUrl)) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Sets each photo's cloudinary id from its URL using splitOffCloudinaryId, so a null or empty
     * URL gives a null id. If the split fails, the exception is swallowed and that photo's id is
     * left as it was.
     */
    public static List<Photo> parseAndSetCloudinaryId(List<Photo> photoList) {
        if (!ListUtils.isListNullOrEmpty(photoList)) {
            for (Photo photo : photoList) {
                String photoUrl = photo.getUrl();

                try {
                    photo.setCloudinaryId(splitOffCloudinaryId(photoUrl));
                } catch (Exception ex) {

                }
            }
        }

        return photoList;
    }

    /**
     * Converts each entry of the given JSON object into a {@link ChatRoomUser}, using the entry's key as its id.
     *
     * @param object
     * @return the list of chat users
     */
    public static List<ChatRoomUser> parseJSONChatUser(JSONObject object) {
        // each value in this JSONObject is converted to a ChatRoomUser object
        AppLog.m("JSON OBJECT = " + object.toString());
        // The object must not be null, because it is dereferenced for logging before any parsing.
        AppLog.m("JSON OBJECT (JSON STRING) = " + object.toJSONString());
        // The list follows the key set's iteration order. counter always equals the list's current
        // size, so add(counter, ...) simply appends.
        List<ChatRoomUser> chatUserList = new ArrayList<>();
        int counter = 0;
        for (Object key : object.keySet()) {
            // Each value must itself be a JSON object, or the cast throws. It is passed to
            // GsonDataStore as JSON text and converted to a ChatRoomUser.
            JSONObject passedInObject = (JSONObject) object.get(key);
            ChatRoomUser currentChatRoomUser = (ChatRoomUser) GsonDataStore.convertJsonToObject(passedInObject.toJSONString(), ChatRoomUser.class);
            // The id comes from the map key and is set after conversion, so it replaces any id
            // carried in the value.
            currentChatRoomUser.setId(key.toString());
            chatUserList.add(counter, currentChatRoomUser);
            counter += 1;
        }

        return chatUserList;
    }

    /**
     * Attaches a fixed log file path, converted by StringUtils.fixFileUri, to an email intent and
     * opens a chooser. If the path conversion fails, the intent is still sent, with a null
     * attachment.
     */
    public static void sendLoggingData(Activity context, Context newContext) {
        Uri uri = null;
        Date dateCurrent = new Date();

        try {
            String loggingFilePath = "/storage/emulated/0/Download/loggingData.txt";
            uri = Uri.parse(loggingFilePath);
            uri = StringUtils.fixFileUri(newContext, uri);
        } catch (Exception ignored) {
        }

        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Love Lab Bug Report");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"bugreports@example.com"});
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Bug Report - " + dateCurrent.toString());
            // The chooser is started for result with request code 1064. Any failure to build or
            // launch it is only logged.
            context.startActivityForResult(Intent.createChooser(emailIntent, "Select an Email Client:"), 1064);
        } catch (Exception ex) {
            AppLog.m(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Strips the cloudinary image upload prefix off the URL and returns the cloudinary id, taken from the
     * last path part that contains ".jpg" (or the remaining URL if there is none).
     *
     * @param imageUrl
     * @return the cloudinary id, or null if the URL is null or empty
     */
    public static String splitOffCloudinaryId(@NonNull String imageUrl) {
        if (StringUtils.isNullOrEmpty(imageUrl)) {
            return null;
        }
        String photoUrlClean = imageUrl.replace("http://res.cloudinary.com/lovelabs/image/upload/", "");

        // Example: after the prefix is removed, v123/abc.jpg splits into v123 and abc.jpg. The
        // last part containing .jpg is kept, and the cleanup below gives abc.
        String[] photoUrlArray = photoUrlClean.split("/");

        // Fallback when no part contains .jpg: the whole stripped URL is used.
        String photoIdTempFinal = photoUrlClean;

        for (String tempUrl : photoUrlArray) {
            if (tempUrl.contains(".jpg")) {
                photoIdTempFinal = tempUrl;
            }
        }

        // this is the format for the cloudinary id -- here and again to make sure it's formatted correctly
        photoIdTempFinal = photoIdTempFinal.replace("/", "").replace(".jpg", "").trim();

        return photoIdTempFinal;
    }

    /**
     * Follows the same steps as splitOffCloudinaryId, but for the raw upload prefix and .mp4
     * parts, and keeps the extension: v1/clip.mp4 gives clip.mp4. A null or empty URL returns
     * null.
     */
    public static String splitOffCloudinaryVideoId(@NonNull String imageUrl) {
        if (StringUtils.isNullOrEmpty(imageUrl)) {
            return null;
        }
        String photoUrlClean = imageUrl.replace("http://res.cloudinary.com/lovelabs/raw/upload/", "");

        String[] photoUrlArray = photoUrlClean.split("/");

        String photoIdTempFinal = photoUrlClean;

        for (String tempUrl : photoUrlArray) {
            if (tempUrl.contains(".mp4")) {
                photoIdTempFinal = tempUrl;
            }
        }

        // this is the format for the cloudinary id -- here and again to make sure it's formatted correctly
        photoIdTempFinal = photoIdTempFinal.replace("/", "").trim();

        return photoIdTempFinal;
    }
}
