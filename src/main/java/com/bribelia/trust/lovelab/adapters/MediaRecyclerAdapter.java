/*
 * Feeds a RecyclerView grid of Facebook albums, Facebook photos or Instagram photos, with the mode
 * fixed by the constructor and held in currentViewType. Every position reports that same view
 * type, so onCreateViewHolder builds one kind of holder for the whole list and onBindViewHolder
 * casts to the matching holder. setAlbums or setPhotos supply the data and refresh the list.
 * Binding tags the tappable views with a number and attaches a TagClickListener, which reads that
 * tag to decide how the tap is reported to the IndividualClickListener.
 */
package com.bribelia.trust.lovelab.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject.FacebookAlbum;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.ScreenMetrics;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MediaRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private LayoutInflater mInflater;
    ScreenMetrics dataManager;
    private com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener link;

    /**
     * These start as empty lists, so getItemCount returns 0 before any data is set; if a setter
     * later stores null, the catch in getItemCount also yields 0.
     */
    private List<FacebookAlbum> albumData = new ArrayList<FacebookAlbum>();
    private List<String> photoIds = new ArrayList<String>();
    private List<String> photoUrls = new ArrayList<String>();

    /**
     * Set only in a constructor; the two-argument constructor uses TYPE_FACEBOOK_ALBUM_DATA.
     */
    private int currentViewType;

    private int previousPosition = 0;
    public static final int TYPE_FACEBOOK_ALBUM_DATA = 0;
    public static final int TYPE_FACEBOOK_PHOTO_DATA = 1;
    public static final int TYPE_INSTAGRAM_PHOTO_DATA = 2;

    // data is passed into the constructor
    public MediaRecyclerAdapter(Context context, com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener link) {
        this.mInflater = LayoutInflater.from(context);
        this.link = link;
        this.context = context;
        dataManager = new ScreenMetrics(context);
        currentViewType = TYPE_FACEBOOK_ALBUM_DATA;
    }


    /**
     * Accepts any int; a value matching none of the TYPE_ constants is counted and inflated like
     * album mode, but onBindViewHolder binds nothing for it.
     */
    public MediaRecyclerAdapter(Context context, com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener link, int viewDataType) {
        this.mInflater = LayoutInflater.from(context);
        this.link = link;
        this.context = context;
        dataManager = new ScreenMetrics(context);
        currentViewType = viewDataType;
    }

    // total number of cells
    @Override
    public int getItemCount() {
        int number = 0;
        try {
            if (currentViewType == TYPE_FACEBOOK_ALBUM_DATA) {
                number = albumData.size();
            } else if (currentViewType == TYPE_FACEBOOK_PHOTO_DATA) {
                // Facebook photo mode counts photoIds and Instagram mode counts photoUrls, yet
                // both bind paths read both lists at the same position, so the lists must be
                // equally long: with 3 ids and 2 URLs, binding position 2 throws.
                number = photoIds.size();
            } else if (currentViewType == TYPE_INSTAGRAM_PHOTO_DATA) {
                number = photoUrls.size();
            } else {
                number = albumData.size();
            }
        }
        catch (Exception e) {
        }
        return number;
    }

    // Return the view type of the item at position for the purposes of view recycling.
    @Override
    public int getItemViewType(int position) {
        // The same type is returned for every position, so within one adapter a holder is never
        // reused for a different mode.
        return currentViewType;
    }


    // binds the data to the views in the cell
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (currentViewType == TYPE_FACEBOOK_ALBUM_DATA) {
            AlbumViewHolder albumHolder = (AlbumViewHolder) holder;

            FacebookAlbum currentAlbum = albumData.get(position);
            // A null entry returns before anything is set, so the holder keeps its previous
            // contents and listeners.
            if (currentAlbum == null) return;

            String nameOfAlbum = currentAlbum.getNameOfAlbum();
            if (!StringUtils.isNullOrEmpty(nameOfAlbum)) {
                albumHolder.facebook_albums_recycler_tile_title.setText(nameOfAlbum);
            } else {
                albumHolder.facebook_albums_recycler_tile_title.setText("");
            }


            // The cover thumbnail comes from the Graph API picture endpoint for the album id, with
            // the access token stored in shared preferences appended as a query parameter.
            String coverPhotoUrl = "https://graph.facebook.com/" + currentAlbum.getId() + "/picture?type=thumbnail&access_token=" + SharedPrefs.getString("facebook_access_token", null);
            if (!StringUtils.isNullOrEmpty(coverPhotoUrl)) {
                try {
                    ImageUtilities.setImageWithPicasso(coverPhotoUrl, albumHolder.facebook_albums_recycler_tile_image, R.drawable.blank);
                } catch (Exception e) {
                    albumHolder.facebook_albums_recycler_tile_image.setImageResource(R.drawable.blank);
                }
            } else {
                albumHolder.facebook_albums_recycler_tile_image.setImageResource(R.drawable.blank);
            }


            // The tag selects how TagClickListener handles the click
            albumHolder.facebook_albums_recycler_tile_title.setTag(1003);
            albumHolder.facebook_albums_recycler_tile_image.setTag(1003);
            albumHolder.facebook_albums_recycler_tile_shade_image.setTag(1003);

            // Each of the three views gets its own listener carrying the position and album.
            // TagClickListener's 1003 branch reports only its currentObject field, so the tap
            // reaches the link only when the album is stored there and not in obj.
            albumHolder.facebook_albums_recycler_tile_title.setOnClickListener(new TagClickListener<>(context, position, currentAlbum, link));
            albumHolder.facebook_albums_recycler_tile_image.setOnClickListener(new TagClickListener<>(context, position, currentAlbum, link));
            albumHolder.facebook_albums_recycler_tile_shade_image.setOnClickListener(new TagClickListener<>(context, position, currentAlbum, link));
        }


        if (currentViewType == TYPE_FACEBOOK_PHOTO_DATA) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

            String currentPhotoId = photoIds.get(position);
            String currentPhotoUrl = photoUrls.get(position);
            // Returning here, or in the catch below, skips setting the tags and listeners on this
            // bind.
            if (currentPhotoId == null || currentPhotoUrl == null) return;

            try {
                Picasso.with(context)
                        .load(currentPhotoUrl)
                        .into(photoHolder.facebook_photos_recycler_tile_image);
            } catch (Exception e) {
                photoHolder.facebook_photos_recycler_tile_image.setImageResource(R.drawable.back_arrow_source_code);
                return;
            }

            photoHolder.facebook_photos_recycler_tile_title.setTag(1004);
            photoHolder.facebook_photos_recycler_tile_image.setTag(1004);
            photoHolder.facebook_photos_recycler_tile_shade_image.setTag(1004);

            // A String cannot match the BaseResponse or ChatRoom constructors, so the URL lands in
            // TagClickListener's obj field, which the 1004 branch reports along with the position.
            photoHolder.facebook_photos_recycler_tile_title.setOnClickListener(new TagClickListener<>(context, position, currentPhotoUrl, link));
            photoHolder.facebook_photos_recycler_tile_image.setOnClickListener(new TagClickListener<>(context, position, currentPhotoUrl, link));
            photoHolder.facebook_photos_recycler_tile_shade_image.setOnClickListener(new TagClickListener<>(context, position, currentPhotoUrl, link));
        }

        if (currentViewType == TYPE_INSTAGRAM_PHOTO_DATA) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

            // Instagram mode reuses the Facebook photo tile and both lists, so photoIds still
            // needs a non-null entry at this position even though only the URL is shown.
            String currentPhotoId = photoIds.get(position);
            String currentPhotoUrl = photoUrls.get(position);
            if (currentPhotoId == null || currentPhotoUrl == null) return;

            try {
                Picasso.with(context)
                        .load(currentPhotoUrl)
                        .into(photoHolder.facebook_photos_recycler_tile_image);
            } catch (Exception e) {
                photoHolder.facebook_photos_recycler_tile_image.setImageResource(R.drawable.back_arrow_source_code);
                return;
            }

            // Title and shade are hidden so only the image shows, and only the image gets a tag,
            // 1031, and a listener.
            photoHolder.facebook_photos_recycler_tile_shade_image.setVisibility(View.INVISIBLE);
            photoHolder.facebook_photos_recycler_tile_title.setVisibility(View.INVISIBLE);

            photoHolder.facebook_photos_recycler_tile_image.setTag(1031);
            photoHolder.facebook_photos_recycler_tile_image.setOnClickListener(new TagClickListener<>(context, position, currentPhotoUrl, link));
        }

        if (position > previousPosition) {
        }
        previousPosition = position;
    }

    // inflates the cell layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        // The viewType argument is ignored and the layout follows currentViewType; getItemViewType
        // returns that same value for every position.
        if (currentViewType == TYPE_FACEBOOK_ALBUM_DATA) {
            View view = mInflater.inflate(R.layout.facebook_albums_recycler_tile, parent, false);
            vh = new AlbumViewHolder(view);
        } else if (currentViewType == TYPE_FACEBOOK_PHOTO_DATA){
            View view = mInflater.inflate(R.layout.facebook_photos_recycler_tile, parent, false);
            vh = new PhotoViewHolder(view);
        } else if (currentViewType == TYPE_INSTAGRAM_PHOTO_DATA){
            // Instagram photos use the same photo tile layout and holder as Facebook photos.
            View view = mInflater.inflate(R.layout.facebook_photos_recycler_tile, parent, false);
            vh = new PhotoViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.facebook_albums_recycler_tile, parent, false);
            vh = new AlbumViewHolder(view);
        }
        return vh;
    }


    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private TextView facebook_photos_recycler_tile_title;
        private ImageView facebook_photos_recycler_tile_shade_image;
        private ImageView facebook_photos_recycler_tile_image;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            facebook_photos_recycler_tile_title = (TextView) itemView.findViewById(R.id.facebook_photos_recycler_tile_title);
            facebook_photos_recycler_tile_shade_image = (ImageView) itemView.findViewById(R.id.facebook_photos_recycler_tile_shade_image);
            facebook_photos_recycler_tile_image = (ImageView) itemView.findViewById(R.id.facebook_photos_recycler_tile_image);
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private TextView facebook_albums_recycler_tile_title;
        private ImageView facebook_albums_recycler_tile_image;
        private ImageView facebook_albums_recycler_tile_shade_image;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            facebook_albums_recycler_tile_title = (TextView) itemView.findViewById(R.id.facebook_albums_recycler_tile_title);
            facebook_albums_recycler_tile_image = (ImageView) itemView.findViewById(R.id.facebook_albums_recycler_tile_image);
            facebook_albums_recycler_tile_shade_image = (ImageView) itemView.findViewById(R.id.facebook_albums_recycler_tile_shade_image);
        }
    }


    // This set the albums Facebook data in this class to be used for loading in the UI
    public void setAlbums(List<FacebookAlbum> photoData) {
        // Stored without copying; an empty or null list shows no cells after the refresh.
        this.albumData = photoData;
        notifyDataSetChanged();
    }

    // This set the photos in this class to be used for loading in the UI
    public void setPhotos(List<String> photoIds, List<String> photoUrls) {
        // Both lists are stored as given, and onBindViewHolder reads them by the same index, so
        // callers pass them as a matched pair.
        this.photoIds = photoIds;
        this.photoUrls = photoUrls;
        notifyDataSetChanged();
    }
}
