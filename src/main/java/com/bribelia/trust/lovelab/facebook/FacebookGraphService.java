/*
 * Each method maps one Graph read onto Retrofit: the braced path segment takes the id passed in,
 * access_token and fields go into the query string, and Gson parses the answer into the
 * FacebookDataObject type named in the Call.
 */
package com.bribelia.trust.lovelab.facebook;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryName;

/**
 * Graph API reads; paths are relative to the graph_base_url setting.
 */
public interface FacebookGraphService {

	@GET("{id}")
	Call<FacebookDataObject.FacebookProfile> getUserDetails(@Path("id") String id, @Query("access_token") String accessToken, @Query("fields") String fields);

	@GET("{userId}/albums")
	Call<FacebookDataObject.AlbumsResponse> getAllUserPhotoAlbums(@Path("userId") String userId, @Query("access_token") String accessToken, @Query("fields") String fields);

	/**
	 * Same URL shape as getUserDetails; only the parsed type differs.
	 */
	@GET("{photoId}")
	Call<FacebookDataObject.FacebookPhoto> getOnePhoto(@Path("photoId") String photoId, @Query("access_token") String accessToken, @Query("fields") String fields);

	/** The filter is sent as a bare query name, e.g. "type=uploaded". */
	@GET("{userId}/photos")
	Call<FacebookDataObject.FacebookPhotoParsingData> getAllUserPhotos(@Path("userId") String userId, @QueryName(encoded = true) String typeFilter, @Query("access_token") String accessToken, @Query("fields") String fields);

	/**
	 * An album id gives that album's photos, in the list wrapper that getAllUserPhotos also uses.
	 */
	@GET("{albumId}/photos")
	Call<FacebookDataObject.FacebookPhotoParsingData> getOneAlbum(@Path("albumId") String albumId, @Query("access_token") String accessToken, @Query("fields") String fields);
}
