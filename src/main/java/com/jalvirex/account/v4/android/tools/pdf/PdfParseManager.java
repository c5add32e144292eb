/*
 * Decodes PDF pages into bitmaps on one background thread, keeping at most one live request per
 * page number. decodePage submits a task and records its future in decodingFutures, replacing and
 * cancelling an earlier one for the same page. The worker loads the page through a soft-reference
 * cache, renders it scaled to the container width times zoom, turns landscape results upright and
 * hands the bitmap to the callback before removing the page's entry. Between steps it checks that
 * the entry still exists, so stopDecoding or recycle abandons work midway.
 */
package com.jalvirex.account.v4.android.tools.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

public class PdfParseManager
{

	/**
	 * 缓存大小
	 */
	private static final int PAGE_POOL_SIZE = 16;

	private final String TAG = PdfParseManager.class.getSimpleName();
	/**
	 * Page number to pending future; a request counts as live only while its page key is present,
	 * and this map is also the lock guarding isRecycled and submission.
	 */
	private final Map<Object, Future<?>> decodingFutures = new ConcurrentHashMap<Object, Future<?>>();
	/**
	 * One worker thread runs decodes one at a time in submission order, so getPage's plain HashMap
	 * and queue are only touched from that thread.
	 */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	private       boolean                                        isRecycled       = false;
	private PdfDocument                                             document;
	private View                                                    containerView;
	/**
	 * Soft references let the garbage collector drop cached pages under memory pressure; getPage
	 * reloads them when cleared.
	 */
	private final HashMap<Integer, SoftReference<PdfPage>> pages             = new HashMap<Integer, SoftReference<PdfPage>>();
	/**
	 * Load order of cached pages, oldest at the head, used for eviction.
	 */
	private       Queue<Integer>                                   pageEvictionQueue = new LinkedList<Integer>();

	/**
	 * 遍历解析加载后的PdfDocument
	 * @param view
	 * @param document
	 */
	public PdfParseManager(View view, PdfDocument document){
		this.containerView = view;
		this.document = document;
	}

	/**
	 * 解析page
	 * @param pageNumber
	 * @param callback
	 * @param zoom
	 * @param pageSliceBounds
	 */
	public void decodePage(int pageNumber, DecodeCallback callback, float zoom, RectF pageSliceBounds)
	{
		final DecodeTask decodeTask = new DecodeTask(pageNumber, callback, zoom, pageSliceBounds);
		synchronized (decodingFutures)
		{
			if (isRecycled)
			{
				return;
			}
			final Future<?> task = executorService.submit(new Runnable()
			{
				public void run()
				{
					try
					{
						// Priority 4 is just below Thread.NORM_PRIORITY (5), so decoding yields to
						// normal-priority threads.
						Thread.currentThread().setPriority(4);
						performDecode(decodeTask);
					}
					catch (final Exception e)
					{
						Log.e(TAG, "Decode fail", e);
						// On failure the callback still receives null, and the page entry is
						// removed so a new request can start cleanly.
						finishDecoding(decodeTask, null);
					}
				}
			});

			// Done while holding the lock, so the worker's isTaskDead check blocks until this
			// entry exists and cannot wrongly see the task as dead.
			Future<?> previousTask = decodingFutures.put(pageNumber, task);
			if (previousTask != null)
			{
				// cancel(false) drops a still-queued earlier request for this page but does not
				// interrupt one already running.
				previousTask.cancel(false);
			}
		}
	}


	private void performDecode(DecodeTask decodeTask) throws Exception
	{
		if (isTaskDead(decodeTask))
		{
			Log.d(TAG, "Skipping decode task for page " + decodeTask.pageNumber);
			return;
		}
		Log.d(TAG, "Starting decode of page: " + decodeTask.pageNumber);
		final PdfPage page = getPage(decodeTask.pageNumber);
		// Rechecked after the possibly slow page load so a request stopped meanwhile renders
		// nothing.
		if (isTaskDead(decodeTask))
		{
			return;
		}
		Log.d(TAG, "Start converting map to bitmap");
		// Example: view width 1080, page width 540 gives scale 2.0; with zoom 1.5 the scale is
		// 3.0.
		float scale = calculateScale(page) * decodeTask.zoom;
		// Slice bounds are fractions of the page; with scale 3.0, page width 540 and slice width
		// 0.5, the bitmap width is round(1620 * 0.5) = 810.
		Bitmap bitmap = page.renderBitmap(getScaledWidth(decodeTask, page, scale), getScaledHeight(decodeTask, page, scale), decodeTask.pageSliceBounds);
		Log.d(TAG, "Converting map to bitmap finished");
		// Landscape bitmaps are rotated -90 degrees; createBitmap fits the rotated bounds, so the
		// result is taller than wide.
		if (bitmap.getHeight() < bitmap.getWidth())
		{
			Matrix matrix = new Matrix();
			matrix.setRotate(-90, (float)bitmap.getWidth()/2, (float)bitmap.getHeight()/2);
			try
			{
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			catch (OutOfMemoryError e)
			{
				// keep the unrotated bitmap
			}
		}
		// If the request died during rendering nobody will receive the bitmap, so it is recycled
		// here.
		if (isTaskDead(decodeTask))
		{
			bitmap.recycle();
			return;
		}
		finishDecoding(decodeTask, bitmap);
	}

	private void finishDecoding(DecodeTask decodeTask, Bitmap bitmap)
	{
		updateImage(decodeTask, bitmap);
		// Removing the entry marks the page idle, so any later isTaskDead for it returns true.
		stopDecoding(decodeTask.pageNumber);
	}

	private void updateImage(DecodeTask decodeTask, Bitmap bitmap)
	{
		decodeTask.decodeCallback.decodeComplete(bitmap);
	}

	public void stopDecoding(int page)
	{
		final Future<?> task = decodingFutures.remove(page);
		if (task != null)
		{
			task.cancel(false);
		}
	}

	/**
	 * Called when the document is closed: later requests are ignored and the worker thread ends.
	 */
	public void recycle()
	{
		// Same lock as decodePage, so no task is submitted after shutdownNow, which would
		// otherwise be rejected.
		synchronized (decodingFutures)
		{
			isRecycled = true;
			executorService.shutdownNow();
		}
	}


	private int getScaledHeight(DecodeTask decodeTask, PdfPage page, float scale)
	{
		return Math.round(getScaledHeight(page, scale)*decodeTask.pageSliceBounds.height());
	}

	private int getScaledWidth(DecodeTask decodeTask, PdfPage page, float scale)
	{
		return Math.round(getScaledWidth(page, scale)*decodeTask.pageSliceBounds.width());
	}
	private int getScaledHeight(PdfPage page, float scale)
	{
		return (int)(page.getHeight()*scale);
	}

	private int getScaledWidth(PdfPage page, float scale)
	{
		return (int)(page.getWidth()*scale);
	}


	private float calculateScale(PdfPage page)
	{
		// Fits the page width to the view width; a view not yet laid out has width 0, giving scale
		// 0.
		return 1.0f*getTargetWidth()/page.getWidth();
	}

	private int getTargetWidth()
	{
		return containerView.getWidth();
	}

	private PdfPage getPage(int pageNumber) throws Exception
	{
		// Reload when the page was never cached or its soft reference has been cleared.
		if (!pages.containsKey(pageNumber) || pages.get(pageNumber).get() == null)
		{
			pages.put(pageNumber, new SoftReference<PdfPage>(document.getPage(pageNumber)));
			// Remove then offer moves the page to the tail, so the queue never holds duplicates.
			pageEvictionQueue.remove(pageNumber);
			pageEvictionQueue.offer(pageNumber);
			// Loading a 17th distinct page evicts the oldest one, recycling its PdfPage if it has
			// not been collected already.
			if (pageEvictionQueue.size() > PAGE_POOL_SIZE)
			{
				Integer evictedPage = pageEvictionQueue.poll();
				PdfPage evictedPdfPage = pages.remove(evictedPage).get();
				if (evictedPdfPage != null)
				{
					evictedPdfPage.recycle();
				}
			}
		}
		return pages.get(pageNumber).get();
	}

	private boolean isTaskDead(DecodeTask decodeTask)
	{
		synchronized (decodingFutures)
		{
			return !decodingFutures.containsKey(decodeTask.pageNumber);
		}
	}

	/**
	 * Immutable snapshot of one decode request, passed from decodePage to the worker.
	 */
	private class DecodeTask
	{
		private final int pageNumber;
		private final DecodeCallback decodeCallback;
		private final float zoom;
		private final RectF pageSliceBounds;

		private DecodeTask(int pageNumber, DecodeCallback decodeCallback, float zoom, RectF pageSliceBounds)
		{
			this.pageNumber = pageNumber;
			this.decodeCallback = decodeCallback;
			this.zoom = zoom;
			this.pageSliceBounds = pageSliceBounds;
		}

	}

	/**
	 * Receives the rendered bitmap, or null on failure; it is invoked on the worker thread, not
	 * the main thread.
	 */
	public interface DecodeCallback
	{
		void decodeComplete(Bitmap bitmap);
	}
}
