package com.welberio.mash.Android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads drawables on one background thread, caches them by URI string through SoftReferences, and
 * hands each result to its listener on the handler's thread.
 */
public class ImageThreadLoader {
    public static final String LOG_TAG = ImageThreadLoader.class.getCanonicalName();

    public interface ImageLoadedListener {
        public void imageLoaded(Drawable imageBitmap);
    }

    // Shared with the worker thread: the Cache is synchronized, and the Queue and running are
    // guarded by the Queue's lock.
    private final Map<String, SoftReference<Drawable>> Cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

    private final ArrayList<QueueItem> Queue = new ArrayList<QueueItem>();

    private boolean running = false;

    /**
     * Handler() binds to the Looper of the thread that creates the loader, so listener callbacks
     * run on that thread.
     */
    private final Handler handler = new Handler();

    private QueueRunner runner = new QueueRunner();

    private Thread thread;

    private Context context;

    private final class QueueItem {
        public Uri uri;
        public ImageLoadedListener listener;
    }

    public ImageThreadLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns a cached drawable at once. Otherwise it queues the request and returns null, and the
     * listener receives the image later.
     */
    public Drawable loadImage(String uri, ImageLoadedListener listener) {
        // Return the item here from cache
        Drawable drawable = null;

        if (Cache.containsKey(uri)) {
            SoftReference<Drawable> ref = Cache.get(uri);

            if (ref != null) {
            	drawable = ref.get();
            	if (drawable == null) {
            		// If the cached reference has been cleared, clear it out and queue a reload
            		Cache.remove(uri);
            	} else {
            		return drawable;
            	}
            }
        }

        QueueItem item = new QueueItem();
        item.uri = Uri.parse(uri);
        item.listener = listener;
        synchronized (Queue) {
            Queue.add(item);

            // There is only one worker. A running worker picks up the new item, and one that has
            // found the queue empty is replaced, because a Thread cannot be restarted.
            if (!running) {
                running = true;
                thread = new Thread(runner);
                thread.start();
            }
        }

        return drawable;
    }

    /**
     * Returns null for any failure, whether a bad URL, a network error or undecodable data.
     */
    public Drawable readBitmapFromUri(Uri uri) {
        InputStream is = null;
        Drawable drawable = null;

        try {
            URL url = new URL(uri.toString());
            is = url.openStream();

            drawable = Drawable.createFromStream(is, null);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return drawable;
    }

    private class QueueRunner implements Runnable {
        public void run() {
            synchronized (this) {
                while (true) {
                    final QueueItem item;
                    // Decided under the lock that loadImage takes, so an item queued after this
                    // finds no running worker and starts a new one.
                    synchronized (Queue) {
                        if (Queue.size() == 0) {
                            running = false;
                            return;
                        }
                        item = Queue.remove(0);
                    }
                    // need to check if the image is in the cache again just
                    // incase it was loaded by the
                    // previous queue item.
                    if (Cache.containsKey(item.uri.toString())) {
                    	// There is a chance that the SoftReference was cleared while in the queue
                    	SoftReference<Drawable> cached = Cache.get(item.uri.toString());
                    	if (cached != null && cached.get() != null) {
                    		handler.post(new Runnable() {
                    			public void run() {
                    				if (item.listener != null) {
                    					SoftReference<Drawable> ref = Cache.get(item.uri.toString());
                    					
                    					if (ref != null) {
                    						item.listener.imageLoaded(ref.get());
                    					}
                    				}
                    			}
                    		});

                    		continue;
                    	}
                    }

                    // A failed download is neither cached nor reported, so its listener is never
                    // called.
                    final Drawable img = readBitmapFromUri(item.uri);

                    if (img != null) {
                        Cache.put(item.uri.toString(),
                                new SoftReference<Drawable>(img));
                        handler.post(new Runnable() {
                            public void run() {
                                if (item.listener != null) {
                                    item.listener.imageLoaded(img);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
