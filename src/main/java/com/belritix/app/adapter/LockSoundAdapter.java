/*
 * Lists lock-screen sounds taken from reflected int fields, previews a tapped sound through one
 * shared MediaPlayer, and saves the choice to the pref_lock preferences. Each row's title comes
 * from its field name, and its check mark comes from selected, which starts at the saved
 * soundIndex. A tap updates the player, the preferences and selected, then redraws every row so
 * the mark moves. releasePlayer must be called when the screen goes away; after that, taps no
 * longer play or save anything.
 */
package com.belritix.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.R;

import java.io.IOException;
import java.lang.reflect.Field;

public class LockSoundAdapter extends RecyclerView.Adapter<LockSoundAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private Field[] fields;
    private MediaPlayer mediaPlayer;
    private int[] colors;
    private SharedPreferences preferencesSound;
    /**
     * Row that shows the check mark; it is 0 when nothing has been saved.
     */
    private int selected = 0;

    public LockSoundAdapter(Context context, Field[] fields) {
        this.mInflater = LayoutInflater.from(context);
        this.fields = fields;
        this.context = context;
        this.colors = context.getResources().getIntArray(R.array.lockscreen_colors_array);
        preferencesSound = context.getSharedPreferences("pref_lock", Context.MODE_PRIVATE);
        selected = preferencesSound.getInt("soundIndex",0);

        mediaPlayer = new MediaPlayer();
        // Completion resets the player to idle so the next tap can give it a new data source; the
        // prepared callback starts playback.
        mediaPlayer.setOnCompletionListener(this::onPlayerCompletion);
        mediaPlayer.setOnPreparedListener(this::onPlayerPrepared);
    }

    @Override
    public void onBindViewHolder(LockSoundAdapter.ViewHolder holder, int position) {
        // Turns a field name into a title: "key_rain_drops" becomes "key rain drops", then "rain
        // drops", then "Rain drops" after the case change below.
        String sound = fields[position].getName().replace("_", " ").replaceFirst("key ", "");
        String text = sound.substring(0, 1).toUpperCase() + sound.substring(1).toLowerCase();
        Drawable playBackground = holder.play.getBackground();
        // Play-button tints cycle through the color array: with 5 colors, row 7 uses color 2.
        playBackground.setColorFilter(colors[position % colors.length], PorterDuff.Mode.SRC_IN);
        holder.ringtoneTitle.setText(text);

        if (position == selected)
            holder.setLockscreenSound.setImageResource(R.drawable.check);
        else holder.setLockscreenSound.setImageResource(android.R.color.transparent);
    }

    @Override
    public LockSoundAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.lockscreen_sound_item, parent, false);
        return new LockSoundAdapter.ViewHolder(view);
    }

    private void onPlayerCompletion(MediaPlayer player) {
        mediaPlayer.reset();
    }

    private void onPlayerPrepared(MediaPlayer player) {
        mediaPlayer.start();
    }

    /** Frees the player when its screen is destroyed. */
    public void releasePlayer() {
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public int getItemCount() {
        return fields.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView ringtoneTitle;
        View play;
        ImageButton setLockscreenSound;
        LinearLayout contentLayout;

        ViewHolder(View itemView) {
            super(itemView);
            ringtoneTitle = itemView.findViewById(R.id.ringtone_title);
            play = itemView.findViewById(R.id.playLayout);
            contentLayout = itemView.findViewById(R.id.content_layout);
            setLockscreenSound = itemView.findViewById(R.id.setLockscreenSound);
            itemView.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final SharedPreferences.Editor editor = preferencesSound.edit();
            editor.apply();

            // Only taps on the content layout act; taps elsewhere on the row have no effect.
            if (v.equals(contentLayout)) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();

                    // Reset returns the player to the idle state, which setDataSource requires
                    // even after stop.
                    mediaPlayer.reset();
                    int soundChosen = 0;
                    try {
                        int position = getAdapterPosition();
                        if (position >= 0 && position < fields.length) {
                            // Reads the field's int value and uses it as a raw resource id; a
                            // stale position leaves it at 0, and the tap ends without saving.
                            soundChosen = fields[position].getInt(fields[position]);
                        }

                        if (soundChosen == 0)
                            return;

                        AssetFileDescriptor afd = context.getResources().openRawResourceFd(soundChosen);
                        if (afd == null) return;
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        // Prepares synchronously; the prepared listener then starts playback.
                        mediaPlayer.prepare();
                    } catch (IOException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // If loading throws after a nonzero id was read, the choice below is still
                    // saved.
                    selected = getAdapterPosition();

                    if (soundChosen != 0) {
                        // Saves both the resource id and the row, so the constructor can restore
                        // the check mark.
                        editor.putInt("soundChosen", soundChosen);
                        editor.putInt("soundIndex",selected);
                        editor.apply();
                        Toast.makeText(context, R.string.locksound_changed, Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
