/*
 * Shows a grid of PIN lock templates with remote thumbnails. Tapping a template downloads its five
 * pin images into the app-private lockscreen directory and then closes the hosting activity.
 * onTemplateClick queues the five URLs in a fixed order, and each finished download goes to
 * saveBitmap, which names the file after its place in that order. The context passed in must be an
 * Activity, because the click handler builds a dialog on it and later finishes it.
 */
package com.belritix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.belritix.app.R;
import com.belritix.app.custom.LoadingDialog;
import com.belritix.app.object.PinlockTemplates;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class PinLockStyleAdapter extends RecyclerView.Adapter<PinLockStyleAdapter.ViewHolder> {

	private PinlockTemplates[] pinlockTemplates;
	private Context context;

	private int templateCount;
	private LoadingDialog dialog;
	/**
	 * Reused across clicks and emptied once all five URLs have been handed to Glide.
	 */
	private ArrayList<String> urlsArray = new ArrayList<>();

	public PinLockStyleAdapter(Context context, PinlockTemplates[] pinlockTemplates) {
		this.context = context;
		this.pinlockTemplates = pinlockTemplates;
		templateCount = pinlockTemplates.length;
	}

	private void dismissAndFinish(){
		dialog.dismiss();
		((Activity)context).finish();
	}

	/**
	 * The order below fixes the file names: pin_delete is picture0, pin_empty picture1, pin_full
	 * picture2, pin_select picture3 and pin picture4.
	 */
	private void onTemplateClick(PinlockTemplates template, ViewHolder viewHolder, View view) {
		dialog = new LoadingDialog((Activity) context);
		dialog.showSafely();
		urlsArray.add(template.getPin_delete());
		urlsArray.add(template.getPin_empty());
		urlsArray.add(template.getPin_full());
		urlsArray.add(template.getPin_select());
		urlsArray.add(template.getPin());

		Log.e("URLS", String.valueOf(urlsArray));
		for (int i = 0; i < urlsArray.size(); i++) {
			Log.e("URLS", urlsArray.get(i));
			// Copied into a final variable so each callback writes the file for its own URL.
			final int index = i;
			try {
				// Bound to the application, so the loads outlive the activity that finishes below.
				Glide.with(context.getApplicationContext())
						.asBitmap()
						.load(urlsArray.get(i))
						.into((new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
								saveBitmap(resource, index);
							}
						}));
			} catch (Exception ex) {
				Log.e("EXCEPTION", ex.getMessage());
				ex.printStackTrace();
			}
		}

		Toast.makeText(context, R.string.template_changed, Toast.LENGTH_SHORT).show();

		// Stops further taps on this row from starting another set of downloads.
		viewHolder.itemView.setOnClickListener(null);
		// Clearing after the loop is possible because each request already holds its URL, and the
		// next click starts again at index 0.
		if (urlsArray.size() == 5)
			urlsArray.clear();

		// The dialog closes and the activity finishes after 2 seconds; downloads still running
		// are saved when they finish.
		new Handler().postDelayed(this::dismissAndFinish, 2000);
	}

	private void saveBitmap(Bitmap bitmap, int pictureIndex) {
		// Uses the Facebook SDK's application context, so that SDK must be initialized; getDir
		// creates the directory if it does not exist.
		ContextWrapper cw = new ContextWrapper(FacebookSdk.getApplicationContext());
		File directory = cw.getDir("lockscreen", Context.MODE_PRIVATE);
		File pictureFile = new File(directory, "picture" + pictureIndex + ".jpg");

		FileOutputStream fos = null;
		try {
			// The stream replaces any existing file, so each chosen template overwrites the same
			// five files.
			fos = new FileOutputStream(pictureFile);
			// Written as PNG, for which the quality argument is ignored, under a .jpg name.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		if (pinlockTemplates != null) {
			final PinlockTemplates template = pinlockTemplates[position];
			final int[] backgroundArray = holder.itemView.getContext().getResources().getIntArray(R.array.wallpaperBackgrounds);
			Random rnd = new Random();
			// A random color from wallpaperBackgrounds fills the view; the target does not
			// override onLoadStarted, so that color stays until the bitmap arrives.
			int randomColor = backgroundArray[rnd.nextInt(backgroundArray.length)];
			holder.image.setImageDrawable(new ColorDrawable(randomColor));
			// Cancel any earlier load into this recycled view
			Glide.with(context).clear(holder.image);

			Glide.with(context).asBitmap().load(template.getUrl())
					.apply(new RequestOptions().placeholder(R.drawable.loading).centerCrop()).into((new CustomTarget<Bitmap>() {
				// Nothing is done on clear, so the last bitmap stays in the view.
				@Override
				public void onLoadCleared(Drawable placeholder) {
				}

				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					holder.image.setImageBitmap(resource);
				}
			}));

			// The template and holder are captured so the click handler can clear this row's
			// listener.
			holder.itemView.setOnClickListener((view) -> onTemplateClick(template, holder, view));
		}
	}

	@Override
	public PinLockStyleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.pinlock_style_item, parent, false);
		return new PinLockStyleAdapter.ViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return templateCount;
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		ImageView image;
		RelativeLayout container;

		ViewHolder(View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.container);
			image = itemView.findViewById(R.id.img);
			image.setClipToOutline(true);
		}
	}


}
