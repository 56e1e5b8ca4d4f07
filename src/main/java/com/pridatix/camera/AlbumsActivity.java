/*
 * Shows the media albums in a vertical list. onCreate reads the "mediaType" extra, builds an
 * AlbumsAdapter over the shared AlbumCatalog, attaches a tap listener and shows the progress bar.
 * It then starts AlbumsLoader on a new thread. albumsHandler is bound to the looper of the thread
 * that constructs the activity.
 */
package com.pridatix.camera;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import shared.AlbumCatalog;

/**
 * Displays the media albums.
 */
public class AlbumsActivity extends BaseActivity
{
	public static final int DEFAULT_STATE = 0;

	public int mediaType = 0;
	public RecyclerView recyclerView;
	public ProgressBar progressBar;

	public AlbumsAdapter albumAdapter;

	public final AlbumCatalog albumCatalog = AlbumCatalog.instance();
	public final Handler albumsHandler = new Handler();

	@Override
	public final void onCreate(Bundle instance)
	{
		super.onCreate(instance);

		Bundle extras = getIntent().getExtras();
		// getExtras() returns null when the intent carries no extras, and this line then throws
		// NullPointerException; an absent key gives 0.
		mediaType = extras.getInt("mediaType");
		setContentView(R.layout.activity_albums);

		setupWindowInsets();

		recyclerView = findViewById(R.id.albums_list);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		AlbumsAdapter adapter = new AlbumsAdapter();
		adapter.mediaType = 0;
		adapter.catalog = AlbumCatalog.instance();
		adapter.activity = this;
		adapter.mediaType = mediaType;
		albumAdapter = adapter;
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);

		ItemListener itemListener = new ItemListener(this);
		RecyclerTouchListener touchListener = new RecyclerTouchListener(0);
		touchListener.host = itemListener;
		touchListener.gestureDetector = new GestureDetector(this, new SingleTapListener(0));
		recyclerView.addOnItemTouchListener(touchListener);

		// Progress indicator
		progressBar = findViewById(R.id.search_progress);
		// The bar is made visible before the loader thread starts, so it is already showing while
		// albums load.
		progressBar.setVisibility(View.VISIBLE);

		/*
		 * Load the albums in a background thread
		 */
		new Thread(
			new AlbumsLoader(this, 0)).start();
	}
}
