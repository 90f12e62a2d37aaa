package com.minotix.AdTwigLibrary.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

/**
 * Vista que reproduce un GIF animado decodificado como Movie.
 */
public class GifMovieView extends View {
	
	private Movie movie;
	private long movieStart;
	
	public GifMovieView(Context context, Movie movie)
	{
		super(context);
		this.movie = movie;
		// Movie no se dibuja en un canvas acelerado por hardware
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(movie.width(), movie.height());
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		long now = SystemClock.uptimeMillis();
		if(movieStart == 0)
		{
			movieStart = now;
		}
		
		// Un GIF sin duracion se muestra como imagen fija
		int duration = movie.duration();
		int relTime = duration > 0 ? (int) ((now - movieStart) % duration) : 0;
		movie.setTime(relTime);
		movie.draw(canvas, 0, 0);
		invalidate();
	}
}
