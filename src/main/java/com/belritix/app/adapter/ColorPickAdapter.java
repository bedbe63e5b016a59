/*
 * Shows one tappable swatch per entry in colors, tints each cell's image with that color, and
 * reports a tapped color to the listener given through setListener.
 */
package com.belritix.app.adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.R;

public class ColorPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setListener is called, so it must be set before any swatch is tapped.
     */
    OnColorChangedListener mListener;
	private int[] colors;
	int colorSize;

    public ColorPickAdapter(int colorSize, int[] colors) {
        this.colors = colors;
        this.colorSize = colorSize;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ColorHolder colorHolder = (ColorHolder) holder;
		// SRC_IN keeps the image's shape and replaces its pixels with the color.
		int color = colors[position];
		colorHolder.image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		colorHolder.layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Reads the color at the position captured when the cell was bound.
				mListener.onColorChanged(colors[position]);
			}
		});
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_item, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Each cell is forced to colorSize pixels wide, whatever width the layout file declares.
        layoutParams.width = colorSize;
        view.setLayoutParams(layoutParams);
        return new ColorHolder(view);
    }

    @Override
    public int getItemCount() {
        // One cell per color; the array is only assigned in the constructor.
        return colors.length;
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView image;

        private ColorHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            image = view.findViewById(R.id.image);
        }
    }

    public interface OnColorChangedListener {

        /**
         * This is called when the user has finished selecting a color.
         *
         * @param color the selected color
         */
        void onColorChanged(int color);
    }

	public void setListener(OnColorChangedListener listener){
		mListener = listener;
	}
}
