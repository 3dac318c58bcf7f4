/*
 * Turns Facebook profile and photo data into app entities and pulls Facebook ids out of user
 * records. buildUserFromFBObject maps a profile onto a new UserProfile. The getFacebookUserId
 * overloads narrow from a user, to its linked accounts, to one account's uid.
 * getImageUrlFromObject picks one URL from a photo's list of sizes.
 */
package com.bribelia.trust.lovelab.facebook;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FacebookUtils {
	
	/**
	 * Returns null for a null profile, when email or id is missing, or when any step throws.
	 */
	public static UserProfile buildUserFromFBObject(FacebookDataObject.FacebookProfile fbUser){
		UserProfile user = null;
		
		if (fbUser != null){
			user = new UserProfile();
			try {
				String userId = fbUser.getId();
				String email = fbUser.getEmail();
				String gender = fbUser.getGender();
				
				String firstName = fbUser.getFirstName();
				String lastName= fbUser.getLastName();
				
				String dobString = fbUser.getBirthday();
                AppLog.logLine(229);
				String photoUrlBigger = MyApplication.getAppContext().getString(R.string.graph_base_url) + userId + "/picture?type=large";
                AppLog.logLine(232);

				Date dob;
				try{
					// A null or unparseable birthday falls back to the current date instead of
					// aborting the build.
					dob = DateUtils.convertStringToDate(dobString, DateUtils.FORMAT_MONTH_DAY_YEAR, "/", Locale.US);
				} catch (Exception e){
					dob = new Date();
				}
				
				// Gender is matched case-insensitively: 1 for male, 2 for female, and 0 for null
				// or anything else, so "custom" stays 0.
				int facebookGenderId = 0; // undefined
				if (gender != null){
					if (gender.equalsIgnoreCase("Male")){
						// is male
						facebookGenderId = 1;
					} else if (gender.equalsIgnoreCase("Female")){
						facebookGenderId = 2;
					}
				}

                AppLog.logMessage("244");
				
				user.setEmail(email);
				// The URL is built by concatenation and is never null, so each built user gets
				// exactly one large profile picture.
				if (photoUrlBigger != null){
					List<Photo> photos = new ArrayList<Photo>();
					Photo photo = new Photo();
					photo.setUrl(photoUrlBigger);
					photos.add(photo);
					user.setPhotos(photos);
				}
				user.setGenderId(facebookGenderId);
				user.setFirstName(firstName);
				user.setLastName(lastName);
				user.setDob(dob);
				
				if (email != null && userId != null){ // minimum requirements for server guts
                    AppLog.logLine(263);
				} else {
                    AppLog.logLine(266);
					user = null;
				}
			} catch (Exception e){
				user = null;
			}
		}
		
		return user;
	}

	public static String fixFacebooksStupidFormatting(String noRepeatString){
		String fixed = null;
		try {
			// Removes the trailing ", error: null}", the leading response prefix in each of its
			// spacing variants, and every backslash, then trims; for example, {Response:
			// responseCode: 200, graphObject: {id=7}, error: null} becomes {id=7}. Null input
			// throws inside the try, and the method returns null.
			fixed = noRepeatString
					.replace(", error: null}","")
					.replace("{Response:  responseCode: 200, graphObject: ","")
					.replace("{Response:   responseCode: 200, graphObject: ","")
					.replace("{Response:  responseCode: 200, graphObject:","") // hope these 3 are not needed
					.replace("{Response:   responseCode: 200, graphObject:","")
					.replace("\\","")
					.replace("\\\\","").trim();
		} catch (Exception e){
			
		}
		
		return fixed;
	}
	
	public static String getFacebookUserId(UserProfile user){
		return user == null ? null : getFacebookUserId(user.getAuthData());
	}
	
	public static String getFacebookUserId(SocialAccount socAcc) {
		return socAcc == null ? null : socAcc.getUid();
	}
	
	public static String getFacebookUserId(List<SocialAccount> authData){
		if (!ListUtils.isListNullOrEmpty(authData)){
			for (SocialAccount acc : authData){
				String network = acc.getNetwork();
				// Network names match case-insensitively, and a Facebook account with an empty uid
				// is skipped so a later Facebook entry can still supply the id.
				if (!StringUtils.isNullOrEmpty(network) && network.equalsIgnoreCase(UserProfile.SocialProvider.FACEBOOK.getName())){
					String userId = getFacebookUserId(acc);
					
					if (!StringUtils.isNullOrEmpty(userId)){
						return userId;
					}
				}
			}
		}
		
		return null;
	}


	public static String getImageUrlFromObject(FacebookDataObject.FacebookPhoto photo, ImageSize imageSize){
		String imageUrl = null;
		
		if (photo != null){
			if (imageSize == null){ // default is the lowest
				imageSize = ImageSize.LOW;
			}
			
			FacebookDataObject.FacebookImage[] images = photo.getImages();
			
			if (images != null){
				int size  = images.length;
				
				if (size != 0){
					// A single image is returned whatever size is asked for, and a null or empty
					// array leaves the result null; a null size defaults to LOW.
					if (size == 1){
						imageUrl = images[0].getSource();
					} else if (size > 1){
						try {
							// With two or more images, LOW takes the last entry, MEDIUM the middle
							// and HIGH the first. With 5 images these are indexes 4, 2 and 0, and
							// with 2 images MEDIUM and LOW both take index 1.
							switch (imageSize){
								case LOW:
									imageUrl = images[size-1].getSource();
									break;
									
									
								case MEDIUM:
									imageUrl = images[size/2].getSource();
									break;
									
								case HIGH:
									imageUrl = images[0].getSource();
									break;
							}
						} catch (Exception e){
							// If reading the chosen entry throws, the first entry is used instead.
							imageUrl = images[0].getSource(); // if possible just return the user the biggest image if issues happen when other conditions happen
						}
					}
				}
			}
		}
		
		return imageUrl;
	}
	
	public enum ImageSize {
		LOW,
		MEDIUM,
		HIGH
	}
	
}
