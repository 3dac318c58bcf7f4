/*
 * Sends Facebook Graph requests for the signed-in user's profile, albums and photos, and reports
 * every outcome to a TaskCompleteListenerV2 as a result object plus an integer code. Each public
 * request first calls doIProceed. It needs a network connection, and if the stored Facebook data
 * shows a denied email permission, it logs the user out and clears the stored Facebook state. The
 * Facebook id and access token are read from shared preferences on every call. The album list
 * request can also recover the id from other stored data and saves it back. Requests run
 * asynchronously through the Retrofit service created once when the class loads.
 */
package com.bribelia.trust.lovelab.facebook;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.ChatRoomUser;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.NetworkUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.Collection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacebookApi {

	/**
	 * Every request method uses this service, and the static block below sets it before any method
	 * can run.
	 */
	private static FacebookGraphService myService;
	private static FacebookGraphService multipartService;
	private static List<UserProfile> userList;
	private static List<ChatRoomUser> chatRoomUserList;
	private static List<SocialAccount> authDataList;
	private static List<String> stringList;
	private static List<Photo> photoList;
	private static final String NO_INTERNET = "Uh oh, it looks like you have no network connection! Please check your internet connectivity and try again";


	static {
		if (myService == null) {
			myService = ServiceFactory.getServiceClient();
		}
		if (multipartService == null) {
			multipartService = ServiceFactory.getServiceMultipartClientClient();
		}
	}

	private static void initializeLists() {

	}


	/**
	 * Returns false when there is no network, or when the stored Facebook data lists email among
	 * the denied permissions. Returns true when there is no stored data, no denied list, an empty
	 * list, or only denied birthday or photos permissions. For example, a denied list of
	 * user_photos and email gives false with one toast and one logout. Any other denied permission
	 * name is logged and otherwise ignored.
	 */
	public static boolean doIProceed() {
		boolean proceed = NetworkUtils.haveNetworkConnection(MyApplication.getAppContext());

		if (!proceed) {
			return proceed;
		}
		FacebookDataObject facebookDataObject = GsonDataStore.getFacebookDataObject();
		if (facebookDataObject == null) {
			AppLog.log("fb data object == null");
			return proceed;
		}
		Collection<String> stringList = facebookDataObject.getDeniedPermissions();
		if (stringList == null) {
			return proceed;
		}
		if (stringList != null && stringList.size() > 0) {
			AppLog.log("denied permissions list on FB > 0");
			Context context = MyApplication.getAppContext();
			for (String string : stringList) {
				AppLog.log(string);
				String message = null;
				if (string.equalsIgnoreCase("user_birthday")) {
					// a denied birthday permission is tolerated
				} else if (string.equalsIgnoreCase("email")) {
					proceed = false;
					message = context.getString(R.string.facebook_denied_permissions_email);

				} else if (string.equalsIgnoreCase("user_photos")) {
					// a denied photos permission is tolerated
				}
				// Only the email case sets a message, so only it triggers the logout and clears
				// the cookies, the saved token, the id and the stored Facebook object. Errors
				// during this cleanup are swallowed, so the method still returns false.
				if (message != null) {
					AppLog.toast(context, message);
					try {
						LoginManager.getInstance().logOut();
						NetworkUtils.clearCookies(context);
						SharedPrefs.clearPref("facebook_access_token");
						SharedPrefs.clearPref("facebook_id");
						GsonDataStore.putGsonData(DataType.FACEBOOKDATAOBJECT, null);

					} catch (Exception e) {
					}
				}
			}
		}
		return proceed;
	}

	private static String getFacebookId() {
		return SharedPrefs.getString("facebook_id", null);
	}

	private static String getAccessToken() {
		return SharedPrefs.getString("facebook_access_token", null);
	}

	/**
	 * Requests the listed profile fields for the given id with the saved token. A non-null body
	 * goes to the listener with code 1021. A null body, a network failure or a failed doIProceed
	 * each give null with code 1013. If the listener itself throws during the success call, it is
	 * called again with 1013.
	 */
	public static void getUserDetails(final TaskCompleteListenerV2 listener, String id) {
		if (doIProceed()) {
			myService.getUserDetails(id, getAccessToken(), "id,birthday,email,first_name,last_name,gender,link,locale,name,timezone,updated_time,verified").enqueue(new Callback<FacebookDataObject.FacebookProfile>() {

				@Override
				public void onResponse(Call<FacebookDataObject.FacebookProfile> call, Response<FacebookDataObject.FacebookProfile> response) {
					Integer statusCode = response.code();
					try {
						FacebookDataObject.FacebookProfile facebookProfile = response.body();
						if (facebookProfile != null) {
							listener.onTaskCompleteV2(facebookProfile, 1021);
						} else {
							listener.onTaskCompleteV2(null, 1013);
						}

					} catch (Exception e) {
						listener.onTaskCompleteV2(null, 1013);
					}
				}

				@Override
				public void onFailure(Call<FacebookDataObject.FacebookProfile> call, Throwable t) {
					AppLog.log("getAlbumCover - getAlbumCover");
					t.printStackTrace();
					listener.onTaskCompleteV2(null, 1013);
				}
			});
		} else {
			// When doIProceed fails, the listener is called synchronously before this method
			// returns, unlike the asynchronous callbacks above.
			listener.onTaskCompleteV2(null, 1013);
		}
	}

	/**
	 * Lists the user's albums with success code 1016. It needs a Facebook id, taken from
	 * preferences or, when that is empty, looked up in other stored data before the request.
	 */
	public static void getAllUserPhotoAlbums(final TaskCompleteListenerV2 listener) {
		if (doIProceed()) {
			String facebookId = getFacebookId();
			if (StringUtils.isNullOrEmpty(facebookId)) {
				FacebookDataObject facebookDataObject = GsonDataStore.getFacebookDataObject();
				// Second source: the user id inside the stored access token.
				AccessToken accessToken = facebookDataObject != null ? facebookDataObject.getAccessToken() : null;
				if (accessToken != null) {
					facebookId = accessToken.getUserId();
				} else {
					facebookId = null;
				}
				if (facebookId == null) {
					SharedPrefs.getString("facebook_id", null);
				}
				// Last source: the profile's linked social accounts whose network matches the
				// Facebook provider name. If several match, the last one wins. Any exception, such
				// as no stored profile, leaves the id null.
				if (facebookId == null) {
					try {
						UserProfile me = GsonDataStore.getGsonUserObject();
						for (SocialAccount authItem : me.getAuthData()) {
							if (authItem.getNetwork().equalsIgnoreCase(UserProfile.SocialProvider.FACEBOOK.getName())) {
								facebookId = authItem.getUid();
								if (facebookId == null) {
									facebookId = authItem.getUid();
								}
							}
						}
					} catch (Exception e) {
					}
				}

				// Saving a found id lets later calls read it straight from preferences.
				if (!StringUtils.isNullOrEmpty(facebookId)) {
					SharedPrefs.save("facebook_id", facebookId);
				}
			}
			myService.getAllUserPhotoAlbums(facebookId, getAccessToken(), "id,can_upload,count,cover_photo,created_time,from,link,name,privacy,type,updated_time").enqueue(new Callback<FacebookDataObject.AlbumsResponse>() {
				@Override
				public void onResponse(Call<FacebookDataObject.AlbumsResponse> call, Response<FacebookDataObject.AlbumsResponse> response) {
					Integer statusCode = response.code();
					try {
						FacebookDataObject.AlbumsResponse albumsResponse = response.body();
						if (albumsResponse != null) {
							// FacebookManager's album parser gets the response before the listener
							// sees it, and an exception from the parser turns the result into
							// 1013.
							FacebookManager.parseOutFacebookAlbums(albumsResponse);
							listener.onTaskCompleteV2(albumsResponse, 1016);
						} else {
							listener.onTaskCompleteV2(null, 1013);
						}

					} catch (Exception e) {
						listener.onTaskCompleteV2(null, 1013);
					}
				}

				@Override
				public void onFailure(Call<FacebookDataObject.AlbumsResponse> call, Throwable t) {
					AppLog.log("getAllUserPhotoAlbums - getAllUserPhotoAlbums");
					t.printStackTrace();
					listener.onTaskCompleteV2(null, 1013);
				}
			});
		} else {
			listener.onTaskCompleteV2(null, 1013);
		}
	}

	/**
	 * Fetches the fields of a single photo and reports success with code 1019.
	 */
	public static void getOnePhoto(final TaskCompleteListenerV2 listener, String photoId) {
		if (doIProceed()) {
			myService.getOnePhoto(photoId, getAccessToken(), "id,created_time,from,height,width,icon,images,link,picture,source,updated_time").enqueue(new Callback<FacebookDataObject.FacebookPhoto>() {

				@Override
				public void onResponse(Call<FacebookDataObject.FacebookPhoto> call, Response<FacebookDataObject.FacebookPhoto> response) {
					Integer statusCode = response.code();
					try {
						FacebookDataObject.FacebookPhoto facebookPhoto = response.body();
						if (facebookPhoto != null) {
							listener.onTaskCompleteV2(facebookPhoto, 1019);
						} else {
							listener.onTaskCompleteV2(null, 1013);
						}

					} catch (Exception e) {
						listener.onTaskCompleteV2(null, 1013);
					}
				}

				@Override
				public void onFailure(Call<FacebookDataObject.FacebookPhoto> call, Throwable t) {
					AppLog.log("getOnePhoto - getOnePhoto");
					t.printStackTrace();
					listener.onTaskCompleteV2(null, 1013);
				}
			});
		} else {
			listener.onTaskCompleteV2(null, 1013);
		}
	}

	/**
	 * Makes the same photo request as getOnePhoto but reports success with 1020, so a shared
	 * listener can tell a cover fetch from an ordinary photo fetch.
	 */
	public static void getAlbumCover(final TaskCompleteListenerV2 listener, String photoId) {

		if (doIProceed()) {
			myService.getOnePhoto(photoId, getAccessToken(), "id,created_time,from,height,width,icon,images,link,picture,source,updated_time").enqueue(new Callback<FacebookDataObject.FacebookPhoto>() {

				@Override
				public void onResponse(Call<FacebookDataObject.FacebookPhoto> call, Response<FacebookDataObject.FacebookPhoto> response) {
					Integer statusCode = response.code();
					try {
						FacebookDataObject.FacebookPhoto facebookPhoto = response.body();
						if (facebookPhoto != null) {
							listener.onTaskCompleteV2(facebookPhoto, 1020);
						} else {
							listener.onTaskCompleteV2(null, 1013);
						}

					} catch (Exception e) {
						listener.onTaskCompleteV2(null, 1013);
					}
				}

				@Override
				public void onFailure(Call<FacebookDataObject.FacebookPhoto> call, Throwable t) {
					AppLog.log("getAlbumCover - getAlbumCover");
					t.printStackTrace();
					listener.onTaskCompleteV2(null, 1013);
				}
			});
		} else {
			listener.onTaskCompleteV2(null, 1013);
		}
	}

	/**
	 * Requests the user's photos with the id from preferences only, without the fallbacks in
	 * getAllUserPhotoAlbums, and reports success with code 1017.
	 */
	public static void getAllUserPhotos(final TaskCompleteListenerV2 listener) {
		if (doIProceed()) {
			myService.getAllUserPhotos(getFacebookId(), "type=uploaded", getAccessToken(), "id,can_upload,count,cover_photo,created_time,from,link,privacy,type,updated_time").enqueue(new Callback<FacebookDataObject.FacebookPhotoParsingData>() {

				@Override
				public void onResponse(Call<FacebookDataObject.FacebookPhotoParsingData> call, Response<FacebookDataObject.FacebookPhotoParsingData> response) {
					Integer statusCode = response.code();
					try {
						FacebookDataObject.FacebookPhotoParsingData facebookPhotoParsingData = response.body();
						if (facebookPhotoParsingData != null) {
							listener.onTaskCompleteV2(facebookPhotoParsingData, 1017);
						} else {
							listener.onTaskCompleteV2(null, 1013);
						}

					} catch (Exception e) {
						listener.onTaskCompleteV2(null, 1013);
					}
				}

				@Override
				public void onFailure(Call<FacebookDataObject.FacebookPhotoParsingData> call, Throwable t) {
					AppLog.log("getAllUserPhotos - getAllUserPhotos");
					t.printStackTrace();
					listener.onTaskCompleteV2(null, 1013);
				}
			});
		} else {
			listener.onTaskCompleteV2(null, 1013);
		}
	}


	/**
	 * Fetches one album's photo data, runs FacebookManager's single-album parser on it, then
	 * reports code 1018.
	 */
	public static void getOneAlbum(final TaskCompleteListenerV2 listener, String albumId) {
		if (doIProceed()) {
			myService.getOneAlbum(albumId, getAccessToken(), "id,created_time,from,height,width,icon,images,link,name,picture,source,updated_time").enqueue(new Callback<FacebookDataObject.FacebookPhotoParsingData>() {
				@Override
				public void onResponse(Call<FacebookDataObject.FacebookPhotoParsingData> call, Response<FacebookDataObject.FacebookPhotoParsingData> response) {
					Integer statusCode = response.code();
					try {
						FacebookDataObject.FacebookPhotoParsingData facebookPhotoParsingObject = response.body();
						if (facebookPhotoParsingObject != null) {
							FacebookManager.parseOutFacebookAlbum(facebookPhotoParsingObject);
							listener.onTaskCompleteV2(facebookPhotoParsingObject, 1018);
						} else {
							listener.onTaskCompleteV2(null, 1013);
						}

					} catch (Exception e) {
						listener.onTaskCompleteV2(null, 1013);
					}
				}

				@Override
				public void onFailure(Call<FacebookDataObject.FacebookPhotoParsingData> call, Throwable t) {
					AppLog.log("getOneAlbum - getOneAlbum");
					t.printStackTrace();
					listener.onTaskCompleteV2(null, 1013);
				}
			});
		} else {
			listener.onTaskCompleteV2(null, 1013);
		}
	}

}
