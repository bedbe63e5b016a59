/*
 * Shows a list of ringtones, optionally mixed with native ad rows, and plays one at a time through
 * a MusicPlayer whose callbacks drive a per-row progress bar. The int list maps each adapter
 * position either to a ringtone index plus one or to a non-positive ad slot, and every lookup into
 * ringtones, favorites and colors goes through it. Tapping a row calls togglePlayback, which
 * starts the player and sets selectedItem. onDurationReady then copies that to playingItem and
 * starts a ValueAnimator that widens the row's progress view, and onPlaybackStopped resets both.
 * Favorite and options taps are handled in the holder and passed to FirebaseData or to the hosting
 * fragment.
 */
package com.belritix.app.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belritix.app.R;
import com.belritix.app.dialog.LoginDialog;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.FirebaseData;
import com.belritix.app.helpers.MusicPlayer;
import com.belritix.app.helpers.NativeList;
import com.belritix.app.object.Item;
import com.belritix.app.object.Ringtone;
import com.belritix.app.start.AdHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RingtonesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements MusicPlayer.IMusicProgress {

    private static final int UNSELECTED = -1;
    /**
     * selectedItem is the tapped row and playingItem the row whose duration has arrived and is
     * animating; both are adapter positions, UNSELECTED when none. The two widths are pixels
     * measured once, 0 meaning not yet measured, and are the start and end values of the progress
     * animation.
     */
    private int selectedItem = UNSELECTED, playingItem = UNSELECTED, ringtoneItemWidth = 0, playWidth = 0;
    private Context context;
    private Fragment fragment;
    private Ringtone[] ringtones;
    /**
     * Indexed like ringtones, as is colors; neither array is indexed by adapter position.
     */
    private boolean[] favorites;
    private boolean isTopContent;
    private RecyclerView recyclerView;
    private int[] colors;
    private ValueAnimator widthAnimator;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;
    private MusicPlayer musicPlayer;
    private boolean nativeAdsAvailable;
    private ArrayList<UnifiedNativeAd> listOfNativeAds;

    /**
     * Called from a row's click listener with the holder's current position. The animation is
     * stopped and the old selected row is queued for rebinding first; the rebind runs on the next
     * layout pass, after selectedItem changes below, so the old row is redrawn with the play icon
     * and its start width.
     */
    private void togglePlayback(int adapterPosition, RingtoneHolder ringtoneHolder, View v) {
        stopWidthAnimation();
        // Tapping the row that is already selected stops playback instead of restarting it.
        if (adapterPosition == selectedItem) {
            selectedItem = UNSELECTED;
            musicPlayer.stop();
        } else {
            Constants.ACTIVE_PLAYER = true;
            // The row width is measured on the first play only and reused as the end value of
            // every later animation, which assumes all rows share one width.
            if (ringtoneItemWidth == 0) {
                ringtoneItemWidth = ringtoneHolder.contentLayout.getWidth();
            }
            // list holds index plus one, so a stored value of 5 plays ringtones[4].
            musicPlayer.play(ringtones[list.get(adapterPosition)-1].getUrl());
            ringtoneHolder.play.setImageResource(R.drawable.stop);
            // The spinner stays indeterminate until onWidthAnimationUpdate sees the first animated
            // frame.
            ringtoneHolder.progress.setIndeterminate(true);
            selectedItem = adapterPosition;
        }
    }

    /**
     * Runs on each animator frame. The row is looked up by playingItem every frame, so while it is
     * scrolled off screen no holder is found and the frame is skipped, but the animation keeps
     * running.
     */
    private void onWidthAnimationUpdate(ValueAnimator animation) {
        // A stop request raised through Constants.STOP_PLAYER ends both the player and the
        // animation from inside the frame callback.
        if (Constants.STOP_PLAYER) {
            musicPlayer.stop();
            stopWidthAnimation();
        }
        RecyclerView.ViewHolder holderForPosition = recyclerView.findViewHolderForAdapterPosition(playingItem);
        if (holderForPosition instanceof RingtoneHolder) {
            RingtoneHolder holder = (RingtoneHolder) holderForPosition;
            // ofInt starts at playWidth, so the first frame switches the spinner to determinate;
            // with playWidth 48, a 1048 px row and 10000 ms, the width then grows by 100 px per
            // second.
            if (playWidth == (int) animation.getAnimatedValue()) {
                holder.progress.setIndeterminate(false);
                holder.play.setImageResource(R.drawable.stop);
            }
            holder.progressView.getLayoutParams().width = (int) animation.getAnimatedValue();
            holder.progressView.requestLayout();
        }
    }

    /**
     * Holder for one ringtone row. Favorite and options clicks come to onClick here, while the row
     * tap that toggles playback is wired in onBindViewHolder.
     */
    public class RingtoneHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout contentLayout;
        private View progressView, playView;
        private TextView title, duration;
        ImageView favorite;
        ProgressBar progress;
        ImageView play;
        ImageButton set;

        private RingtoneHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.content_layout);
            progressView = itemView.findViewById(R.id.progressView);
            playView = itemView.findViewById(R.id.playView);
            title = itemView.findViewById(R.id.title);
            duration = itemView.findViewById(R.id.duration);
            favorite = itemView.findViewById(R.id.favorite);
            progress = itemView.findViewById(R.id.progress);
            play = itemView.findViewById(R.id.play);
            set = itemView.findViewById(R.id.set);

            set.setOnClickListener(this);
            favorite.setOnClickListener(this);

            // The first holder inflated records the progress view's layout width as playWidth, the
            // width every unselected row is reset to and every animation starts from.
            if (playWidth == 0) {
                playWidth = progressView.getLayoutParams().width;
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            int currentPosition;
            switch (id) {
                case R.id.favorite:
                    // Favoriting needs a signed-in user; otherwise a login dialog opens and
                    // nothing changes.
                    if (Constants.user == null) {
                       new LoginDialog((Activity) context, null).show();
                       return;
                    }
                    currentPosition = getAdapterPosition();
                    if (currentPosition >= 0) {
                        int ringtoneIndex = list.get(currentPosition)-1;
                        // The holder is looked up again by position and cast without a check, so
                        // this relies on the position pointing at a ringtone row.
                        RingtoneHolder holder = (RingtoneHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
                        if (holder != null && favorites != null) {
                            // toggleFavoriteRingtone is called for both directions; only the local
                            // flag and icon differ.
                            if (favorites[ringtoneIndex]) {
                                holder.favorite.setImageResource(R.drawable.heart_empty);
                                favorites[ringtoneIndex] = false;
                                FirebaseData.getInstance().toggleFavoriteRingtone(ringtones[ringtoneIndex]);
                                // When this adapter is not showing top content and no category is
                                // selected, an unfavorited row is taken out: playback stops, the
                                // list entry is dropped and totalNo shrinks so getItemCount
                                // matches before notifyItemRemoved.
                                if (!isTopContent && Constants.SELECTED_CATEGORY == null) {
                                    selectedItem = UNSELECTED;
                                    musicPlayer.stop();
                                    progress.setIndeterminate(false);
                                    list.remove(currentPosition);
                                    totalNo--;
                                    notifyItemRemoved(currentPosition);
                                }
                            } else {
                                holder.favorite.startAnimation(AnimationUtils.loadAnimation(context, R.anim.click_effect));
                                holder.favorite.setImageResource(R.drawable.heart);
                                favorites[ringtoneIndex] = true;
                                Ringtone currentRingtone = ringtones[ringtoneIndex];
                                // The favorite is stamped with the current time in epoch
                                // milliseconds, as a string, before it is sent.
                                currentRingtone.setDateAdded(String.valueOf(new Date().getTime()));
                                FirebaseData.getInstance().toggleFavoriteRingtone(currentRingtone);
                            }
                        }
                    }
                    break;
                // The hosting fragment must implement OptionsClickListener, or this cast throws
                // ClassCastException.
                case R.id.set:
                    currentPosition = getAdapterPosition();
                    // A negative position (the row is being removed or rebound) opens nothing.
                    if (currentPosition >= 0)
                        ((OptionsClickListener) fragment).onOptionsClick(ringtones[list.get(currentPosition)-1]);
                    break;
            }
        }
    }

    /**
     * Sets every flag without notifying, so rows already bound keep their old heart icon until
     * rebound.
     */
    public void markAllFavorites() {
        for (int i = 0; i < favorites.length; i++) {
            favorites[i] = true;
        }
    }

    /**
     * Each flag comes from a lookup of the ringtone's id in the given list; List.contains scans
     * linearly, so the cost is ringtones times ids.
     */
    public void updateFavorites(List<String> favoritesIDs) {
        for (int i = 0; i < ringtones.length; i++) {
            favorites[i] = favoritesIDs.contains(ringtones[i].getId());
        }
        notifyDataSetChanged(); // To reinitialize
    }

    @Override
    public long getItemId(int position) {
        // Integer.hashCode returns the int itself, so the id is the stored list value: index plus
        // one for a ringtone, the non-positive slot value for an ad.
        return list.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside 0 to totalNo are reported as ringtone rows instead of being read from
        // the list.
        if (!(position >= 0 && position < totalNo))
            return ITEM_TYPE_RINGTONE;
        if (list.get(position) > 0) {
            return ITEM_TYPE_RINGTONE;
        } else {
            return ITEM_TYPE_NATIVE;
        }
    }

    private static final int ITEM_TYPE_RINGTONE = 0, ITEM_TYPE_NATIVE = 1;

    private int itemNo, totalNo; // Number of ringtones and total number of items including ad views

    // Per adapter position: ringtone index + 1, or a non-positive value for a native ad slot
    private List<Integer> list;

    /**
     * Rebuilds the position map from itemNo and sets totalNo to its size. With ads,
     * NativeList.buildCyclicSequence places ad slots using the nativeGridSkip and nativeGridStart
     * resource integers; without ads NativeList.createRange builds it.
     */
    private void refreshList() {
        if (list != null) {
            list.clear();
        }
        if (nativeAdsAvailable) {
            list = NativeList.buildCyclicSequence(itemNo, fragment.getResources().getInteger(R.integer.nativeGridSkip), fragment.getResources().getInteger(R.integer.nativeGridStart));
        } else {
            list = NativeList.createRange(itemNo);
        }
        totalNo = list.size();
        notifyDataSetChanged(); // To reinitialize
    }

    /**
     * Animates the playing row's progress view from playWidth to the row width, linearly over the
     * track's duration, so the bar tracks elapsed playback. A new animator and listener are made
     * on each call; an earlier one is only cancelled through stopWidthAnimation.
     */
    private void startWidthAnimation(long duration) {
        widthAnimator = ValueAnimator.ofInt(playWidth, ringtoneItemWidth);
        widthAnimator.setDuration(duration);
        widthAnimator.setInterpolator(new LinearInterpolator());
        animatorUpdateListener = animator -> onWidthAnimationUpdate(animator);
        widthAnimator.addUpdateListener(animatorUpdateListener);
        widthAnimator.cancel();
        widthAnimator.start();
    }

    /**
     * Also queues a rebind of the selected row, which callers rely on to reset its icon and width,
     * so they call this before changing selectedItem.
     */
    private void stopWidthAnimation() {
        if (widthAnimator != null) {
            widthAnimator.cancel();
        }
        notifyItemChanged(selectedItem);
    }

    /**
     * The fragment must already be attached, since requireActivity throws otherwise.
     */
    public RingtonesAdapter(Fragment fragment, RecyclerView recyclerView, Ringtone[] ringtones, boolean isTopContent) {
        this.context = fragment.requireActivity();
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.ringtones = ringtones;
        this.isTopContent = isTopContent;
        this.itemNo = ringtones.length;
        this.totalNo = itemNo;
        this.favorites = new boolean[ringtones.length];
        this.colors = new int[ringtones.length];
        for (int i = 0; i < ringtones.length; i++) {
            // An empty color falls back to a pale default; any other value is read as hex digits
            // without the leading '#', and Color.parseColor throws IllegalArgumentException if it
            // is malformed.
            if (ringtones[i].getColor().equals("")) {
                colors[i] = Color.parseColor("#ffffee");
            } else {
                colors[i] = Color.parseColor("#" + ringtones[i].getColor());
            }
        }
        loadNativeAds();
        musicPlayer = new MusicPlayer(fragment.requireActivity(), this);
    }

    /**
     * Can be called again to pick up ads fetched later; ad rows appear only when AdHelper returns
     * a non-empty list, and the map is rebuilt either way.
     */
    public void loadNativeAds() {
        listOfNativeAds = AdHelper.getInstance(fragment.requireActivity()).getContentNativeAds();
        if (listOfNativeAds != null) {
            nativeAdsAvailable = listOfNativeAds.size() > 0;
        } else {
            nativeAdsAvailable = false;
        }
        refreshList();
    }

    @Override
    public void onPlaybackStopped() {
        stopWidthAnimation();
        Constants.ACTIVE_PLAYER = false;
        Constants.STOP_PLAYER = false;
        selectedItem = UNSELECTED;
        playingItem = UNSELECTED;
    }

    @Override
    public void onDurationReady(long milli) {
        if (selectedItem < 0) {
            return;
        }
        playingItem = selectedItem;
        if (Constants.STOP_PLAYER) {
            musicPlayer.stop();
            Constants.STOP_PLAYER = false;
            Constants.ACTIVE_PLAYER = false;
            return;
        }
        startWidthAnimation(milli);
    }

    /**
     * Holder for an ad row; its content stays invisible until onBindViewHolder fills it.
     */
    private class NativeItemHolder extends RecyclerView.ViewHolder {
        UnifiedNativeAdView nativeAdView;
        TextView nativeAdTitle, nativeAdBody;
        Button nativeAdButton;
        ImageView nativeAdIcon;
        View nativeHolder;

        private NativeItemHolder(View v) {
            super(v);
            nativeAdTitle = v.findViewById(R.id.adTitle);
            nativeAdBody = v.findViewById(R.id.adBody);
            nativeAdButton = v.findViewById(R.id.adButton);
            nativeAdIcon = v.findViewById(R.id.adIcon);
            nativeAdView = v.findViewById(R.id.adHolder);
            nativeHolder = v.findViewById(R.id.nativeHolder);
            nativeHolder.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        int id;
        // Any type other than the native ad type inflates a ringtone row.
        if (viewType != ITEM_TYPE_NATIVE) {
            id = R.layout.ringtone_item;
            View v = fragment.getLayoutInflater().inflate(id, parent, false);
            vh = new RingtonesAdapter.RingtoneHolder(v);
        } else {
            id = R.layout.native_list_new;
            View v = fragment.getLayoutInflater().inflate(id, parent, false);
            vh = new RingtonesAdapter.NativeItemHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RingtoneHolder) {
            RingtoneHolder ringtoneHolder = (RingtoneHolder) holder;
            // The same index, list value minus one, picks the ringtone, its color and its favorite
            // flag.
            Ringtone ringtone = ringtones[list.get(position)-1];
            ringtoneHolder.progressView.getBackground().setColorFilter(colors[list.get(position)-1], PorterDuff.Mode.SRC_ATOP);
            ringtoneHolder.playView.getBackground().setColorFilter(colors[list.get(position)-1], PorterDuff.Mode.SRC_IN);
            ringtoneHolder.title.setText(ringtone.getName());
            ringtoneHolder.duration.setText(ringtone.getDuration());
            // A selected row not yet playing is still waiting for onDurationReady and keeps the
            // play icon; once playing, the spinner stays indeterminate until the player reports it
            // is playing. Only unselected rows are reset to playWidth, so recycled rows lose
            // leftover width while the playing row keeps its animated one.
            if (position == selectedItem) {
                if (position == playingItem) {
                    ringtoneHolder.play.setImageResource(R.drawable.stop);
                    ringtoneHolder.progress.setIndeterminate(!musicPlayer.isPlaying());
                } else {
                    ringtoneHolder.play.setImageResource(R.drawable.play);
                }
            } else {
                ringtoneHolder.play.setImageResource(R.drawable.play);
                ringtoneHolder.progress.setIndeterminate(false);
                ringtoneHolder.progressView.getLayoutParams().width = playWidth;
            }
            if (favorites[list.get(position)-1]) {
                ringtoneHolder.favorite.setImageResource(R.drawable.heart);
            } else {
                ringtoneHolder.favorite.setImageResource(R.drawable.heart_empty);
            }

            // The holder's position is read at click time, so it stays right after rows are removed.
            ringtoneHolder.contentLayout.setOnClickListener(v -> togglePlayback(ringtoneHolder.getAdapterPosition(), ringtoneHolder, v));
        } else if (holder instanceof NativeItemHolder) {
            // With no ads loaded the row stays invisible.
            if (listOfNativeAds.size() == 0)
                return;
            // The slot value is negated and wrapped over the loaded ads, so slot -3 with two ads
            // shows ad 1 and slot 0 shows ad 0.
            UnifiedNativeAd nativeAd = listOfNativeAds.get(-list.get(position) % listOfNativeAds.size());
            NativeItemHolder nativeHolder = (NativeItemHolder) holder;
            nativeHolder.nativeAdView.setIconView(nativeHolder.nativeAdIcon);
            nativeHolder.nativeAdTitle.setText(nativeAd.getHeadline());
            nativeHolder.nativeAdBody.setText(nativeAd.getBody());
            nativeHolder.nativeAdButton.setText(nativeAd.getCallToAction());
            nativeHolder.nativeAdView.setHeadlineView(nativeHolder.nativeAdTitle);
            nativeHolder.nativeAdView.setCallToActionView(nativeHolder.nativeAdButton);

            if (nativeAd.getIcon() != null) {

                ((ImageView) nativeHolder.nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            // setNativeAd comes after the headline, call-to-action and icon views are registered.
            nativeHolder.nativeAdView.setNativeAd(nativeAd);
            nativeHolder.nativeHolder.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return totalNo;
    }

    /**
     * Stops playback but keeps the player, unlike onDetachedFromRecyclerView, which releases it.
     */
    public void releasePlayer() {
        musicPlayer.stop();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The list has let this adapter go, so its player is done with.
        musicPlayer.release();
    }

    /**
     * Implemented by the fragment given to the constructor; it receives the ringtone whose options
     * button was tapped.
     */
    public interface OptionsClickListener {
        void onOptionsClick(Item item);
    }
}
