/*
 * Loads a bitmap for a file path off the UI thread and shows it in an ImageView. onPreExecute
 * reports the start to the optional listener and shows the placeholder. doInBackground looks the
 * path up in the shared memory cache and falls back to decoding a bitmap sampled to the requested
 * size. onPostExecute sets the bitmap only if the view still exists and its tag equals the path,
 * then notifies the listener and stores the bitmap in the cache. The path is the first execute
 * argument and is kept in a field between the background and UI steps.
 */
package com.lanletix.memo.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lanletix.memo.net.ImageCache;

import java.lang.ref.WeakReference;

/**
 * 加载图片
 *1.从内存缓存中获取当前图片，有则直接显示，无则从文件解码，并存入缓存
 *2.自定义图片加载时的图片策略
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap>{
	/**
	 * Held weakly so a pending task does not keep the view alive; get() then returns null and the
	 * result is dropped.
	 */
	private final WeakReference<ImageView> imageViewReference;
	
	private OnLoadBitmapListener listener;
	
	private String path;
	
	private int reqWidth, reqHeight;
	
	/**
	 * Resource id shown while loading; 0 means none. onPreExecute reads it, so setPlaceholder must
	 * be called before execute.
	 */
	private int placeholder;
	
	/**
	 * Variant with no listener; every listener call below is guarded against null.
	 */
	public BitmapWorkerTask(ImageView imageView, int reqWidth, int reqHeight){
		this(imageView, reqWidth, reqHeight, null);
	}
	
	public BitmapWorkerTask(ImageView imageView, int reqWidth, int reqHeight, OnLoadBitmapListener listener){
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.listener = listener;
	}
    
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(null != listener){
			listener.onLoadStart();
		}
		if(imageViewReference != null) {
	        final ImageView imageView = imageViewReference.get();
	       if(imageView != null && placeholder != 0){
	    	   imageView.setImageResource(placeholder);
	       }
	     }
	}
	
	public void setPlaceholder(int placeholder){
		this.placeholder = placeholder;
	}
	
    @Override
    protected Bitmap doInBackground(String... params) {
    	// Saved for onPostExecute, which uses it both as the cache key and for the tag check; only
    	// params[0] is read.
    	path = params[0];
		Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemCache(params[0]);
        if (bitmap == null) {
            bitmap = BitmapUtil.decodeSampledBitmapFromResource(params[0], reqWidth, reqHeight);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
    	
    	// A null bitmap leaves the view untouched and is reported to the listener as a failure.
    	if(bitmap == null && null != listener){
    		listener.onLoadFailure();
    	}
    	if(imageViewReference != null && bitmap != null){
    		final ImageView imageView = imageViewReference.get();
    		getBitmapWorkerTask(imageView);
    		// Shows the bitmap only if the view's tag still equals this path, so a view whose tag
    		// has since been set to another path keeps its content. The caller must tag the view
    		// with the path before execute, or nothing is shown.
    		if(imageView != null && path.equals(imageView
                    .getTag())){
                imageView.setImageBitmap(bitmap);
                if(null != listener){
        			listener.onLoadSuccess(bitmap);
        		}
    			ImageCache.getInstance().addBitmapToMemoryCache(path, bitmap);
    		}
    	}
    }
    
    /**
     * Returns the task held by an AsyncDrawable currently set on the view, or null when the view
     * is null or holds any other drawable.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView){
    	if(imageView != null){
    		final Drawable drawable = imageView.getDrawable();
    		if (drawable instanceof AsyncDrawable) {
    	        final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
    	        return asyncDrawable.getBitmapWorkerTask();
    	    }
    	}
        return null;
    }
    
    /**
     * onLoadStart and the other callbacks are invoked from onPreExecute and onPostExecute, so they
     * run on the UI thread.
     */
    public interface OnLoadBitmapListener{
    	
    	public void onLoadStart();
    	
    	public void onLoadSuccess(Bitmap bitmap);
    	
    	public void onLoadFailure();
    }
}
