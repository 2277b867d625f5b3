/*
 * Saves a batch of edited media: saveAll writes each still image at once from its rendered bitmap
 * and queues each video, then saveVideo transcodes the queued videos one at a time through
 * Mp4Composer with a filter chain built from the media's edits. SaveCallback and its runnables
 * report progress, register or copy the finished file, and start the next queued video on
 * completion or failure, so pendingCount, pendingVideos, cancelled and transcoder are state shared
 * across that chain. A video that fails can be retried once after conversion by VideoConverter.
 * The directory, name and format setters must be called before saveAll, because both save paths
 * read those fields directly.
 */
package com.renbelia.uwedit.media;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.renbelia.uwedit.EditControlListener;
import com.renbelia.uwedit.EditHandler;
import com.renbelia.uwedit.filters.FilterManager;
import com.renbelia.uwedit.utils.FileUtils;
import com.renbelia.uwedit.utils.LogUtils;
import com.renbelia.uwedit.utils.MediaUtils;

import com.daasuu.gpuv.composer.FillMode;
import com.daasuu.gpuv.composer.Mp4Composer;
import com.daasuu.gpuv.egl.filter.GlFilterGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MediaSaver {
	private final String logTag = "MediaSaver";

	private Context	   context;
	/**
	 * Default shared preferences, read for keepvideobitrate and used to store the last image
	 * directory and the EXIF-failed flag.
	 */
	private SharedPreferences prefs;
	Activity           activity;
	private String defaultSaveDir;
	/**
	 * Set together with useSourceNameVideo by setUseSourceNames; when true, names are built from
	 * media.filename instead of a timestamp.
	 */
	private boolean    useSourceName = false;
	private boolean    useSourceNameVideo = false;
	private boolean    keepDateTime = true;
	private boolean	   exifEnabled = true;
	private Bitmap	   watermarkOverlay;
	boolean            showDebugInfo = false;
	private boolean	   imageInDefaultDir = true;
	private boolean    videoInDefaultDir = true;
	ArrayList<EditControlListener> progressListeners;
	/**
	 * Items of the current batch not yet finished: an image decrements it as soon as it is
	 * written, a video only when its callback completes or fails; reaching 0 hides the loading
	 * screen.
	 */
	int pendingCount = 0;
	/**
	 * Batch size set by saveAll; with pendingCount it gives the item number shown, e.g. total 3
	 * and pending 2 shows 2/3.
	 */
	int totalCount	 = 0;
	private int        jpegQuality = 95;
	/**
	 * Codes accepted by setImageFormat; any other value leaves the extension empty and still
	 * compresses as JPEG.
	 */
	private final int  formatJpeg  = 0;
	private final int  formatPng   = 1;
	private int 	   imageFormat = formatJpeg;
	/**
	 * Tree URI a video is copied to when it was first written to a temporary path; see
	 * SaveCallback.onCompleted.
	 */
	Uri           videoUri;
	/**
	 * FIFO queue of videos: saveAll fills it, and each finished or failed save removes and starts
	 * the head.
	 */
	ArrayList<MediaData> pendingVideos;
	private EditHandler  editHandler;
	/**
	 * Set by cancel and reset by saveAll; only FailureRunnable reads it.
	 */
	boolean            cancelled = false;
	/**
	 * When true, a failed save is not retried through conversion.
	 */
	boolean            convertDisabled = false;

	// Filename
	private String imageDir;
	private String videoDir;
	private Uri imageUri;
	private String imageNamePrefix;
	private String imageNameSuffix;
	private String videoNamePrefix;
	private String videoNameSuffix;

	/**
	 * Cleared, and stored as false, whenever setImageDirectory gets a directory different from the
	 * last stored one.
	 */
	private boolean exifFailedForDir = false;

	/**
	 * Composer of the video being saved now, kept so cancel can stop it.
	 */
	private Mp4Composer transcoder;
	private VideoConverter videoConverter;

	public MediaSaver(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		videoConverter = new VideoConverter(context, activity);
		progressListeners = new ArrayList<>();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Only a directory string equal to this path counts as the default directory in the
		// directory setters.
		defaultSaveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/UwEdit/";
		pendingVideos = new ArrayList<>();
	}

	/**
	 * Posts the toast to the UI thread through the activity, so it can be called from composer and
	 * converter callbacks.
	 */
	final void showToast(final String text, final int length) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, length).show();
			}
		});
	}

	/**
	 * Writes media.renderedBitmap as JPEG or PNG and returns 1 on success, 0 on failure. With
	 * imageUri set, the file is created in that document tree; otherwise it goes to imageDir as a
	 * plain file and gets the source EXIF data copied. In both cases the result is passed to the
	 * media scanner.
	 */
	private int saveImage(MediaData media) {
		Date start = new Date();

		File dir = new File(imageDir);
		// Created even when the file is then written through imageUri.
		dir.mkdirs();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date now = new Date();

		String ext = "";
		if (imageFormat == formatJpeg) ext = ".jpg";
		else if (imageFormat == formatPng) ext = ".png";



		// Create filename

		String fn_real = "";
		// media.filename is used as given; if the name is taken, _0, _1 and so on are appended.
		if (useSourceName) fn_real = imageNamePrefix + media.filename + imageNameSuffix;
		else fn_real = imageNamePrefix + sdf.format(now) + imageNameSuffix;

		// The collision check looks in imageDir in both branches. Example: with photo.jpg and
		// photo_0.jpg present, the loop stops at i = 1 and names the file photo_1.jpg.
		if(new File(imageDir + fn_real + ext).exists()) {
			int i = 0;
			while(true) {
				if(new File(imageDir + fn_real + "_" + i + ext).exists()) {
					// File already exists
					i++;
				} else {
					// File doesn't exist, use current file name
					fn_real = fn_real + "_" + i;
					break;
				}

				// If too many images
				if(i > 100) {
					showToast("Failed to create new filename, 100 exceeded!", Toast.LENGTH_LONG);
					break;
				}
			}
		}

		String filename = fn_real + ext;
		LogUtils.logInfo(logTag, "FileName: " + filename);



		boolean success = true;

		if(imageUri != null) {
			// Save to directory
			LogUtils.logInfo(logTag, "imgSaveUri is set");
			String mimetype = "image/jpeg";
			if (imageFormat == formatPng) mimetype = "image/png";

			// Storage Access Framework route; no EXIF data is copied in this branch.
			DocumentFile df = DocumentFile.fromTreeUri(context, imageUri);
			DocumentFile file = df.createFile(mimetype, filename);

			OutputStream stream = null;
			try {
				stream = context.getContentResolver().openOutputStream(file.getUri());

				Bitmap.CompressFormat cf = Bitmap.CompressFormat.JPEG;
				if (imageFormat == formatPng)
					cf = Bitmap.CompressFormat.PNG;

				LogUtils.logInfo(logTag, "Compressing bitmap");
				// jpegQuality is passed for PNG too; Bitmap.compress ignores the quality for
				// lossless PNG.
				media.renderedBitmap.compress(cf, jpegQuality, stream);

				LogUtils.logInfo(logTag, "Flushing stream");
				stream.flush();

				LogUtils.logInfo(logTag, "Closing stream");
				stream.close();

				String[] paths = new String[1];
				// The scanner gets the path part of the document URI rather than a filesystem
				// path.
				paths[0] = file.getUri().getPath();

				String[] mimes = new String[1];
				if (imageFormat != formatPng) mimes[0] = "image/jpeg";
				else mimes[0] = "image/png";

				MediaScannerConnection.scanFile(context, paths, mimes, null);
			} catch (FileNotFoundException e) {
				showToast("Warning, unable to scan output file", Toast.LENGTH_SHORT);
				e.printStackTrace();
				return 0;
			} catch (IOException e) {
				showToast("Failed to save, error code 2", Toast.LENGTH_SHORT);
				e.printStackTrace();
				try { stream.close(); } catch (Exception ignored) { }
				return 0;
			}
		} else {
			LogUtils.logInfo(logTag, "imgSaveUri is null");
			LogUtils.logInfo(logTag, "Trying to save " + filename + " to dir: " + dir);
			File file = new File(dir, filename);
			FileOutputStream fOut = null;

			try {
				fOut = new FileOutputStream(file);

				Bitmap.CompressFormat cf = Bitmap.CompressFormat.JPEG;
				if (imageFormat == formatPng)
					cf = Bitmap.CompressFormat.PNG;

				media.renderedBitmap.compress(cf, jpegQuality, fOut);
				fOut.flush();
				fOut.close();

				success = true;

				// An exception from the EXIF copy or the scanner also marks the save as failed,
				// although the image is already written.
				MediaUtils.copyExifData(file.getAbsolutePath(), media.originUri, keepDateTime, context);

				String[] paths = new String[1];
				paths[0] = file.getPath();

				String[] mimes = new String[1];
				if (imageFormat != formatPng) mimes[0] = "image/jpeg";
				else mimes[0] = "image/png";

				MediaScannerConnection.scanFile(context, paths, mimes, null);
			} catch (Exception e) {
				success = false;
				showToast("Failed to save, error code 1", Toast.LENGTH_SHORT);
				e.printStackTrace();
				try { if(fOut != null) fOut.close(); } catch (IOException ignored) { }
			}
		}

		LogUtils.logInfo(logTag, "Saving done: " + success);
		LogUtils.logInfo(logTag, "Done at " + (new Date()) + " " + start);
		return success?1:0;
	}

	/**
	 * Transcodes one video and returns true once a transcode was started or reported as failed,
	 * and false when the media was first handed to VideoConverter, whose completion calls this
	 * method again. Output goes straight to videoDir, or to the app files directory when a
	 * non-primary videoUri is chosen, and SaveCallback finishes the job.
	 */
	final boolean saveVideo(final MediaData media, final boolean withWatermark) {
		for(EditControlListener listener : progressListeners) {
			listener.setCancelVisible(true);
			listener.setProgressMax(100);
		}

		LogUtils.logInfo(logTag, "Saving video with " + media.frameCount + " frames, size: " + media.width + "x" + media.height);
		int bitrate = 0;
		// A bitrate of 0 means the source value is not forced; videoBitrate() is only called when it is
		// non-zero.
		if(prefs.getBoolean("keepvideobitrate", false)) {
			// Reads the bitrate of the source at media.realPath; a missing value leaves 0.
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(media.realPath);
			String br = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			if(br != null) bitrate = Integer.parseInt(br);
			LogUtils.logInfo(logTag, "Original bitrate is " + bitrate);
			try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
		}

		// The chain is built from the stored filter values and the edit list; withWatermark is
		// passed on to the chain builder.
		FilterManager fm = new FilterManager(true);
		fm.setFilterValuesFrom(media.filter);
		fm.setFiltersFromEditData(media.edits);
		GlFilterGroup filter = fm.createFilterChain(withWatermark);
		fm.setWatermarkOverlay(watermarkOverlay);
		LogUtils.logInfo(logTag, "Filters before save: " + fm.describe());

		if(withWatermark) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(media.realPath);
			String width_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
			int quarterWidth = 0;

			Bitmap bmp = editHandler.getActiveWatermark();

			try {
				quarterWidth = Integer.parseInt(width_str) / 4;
			} catch (Exception e) { e.printStackTrace(); }

			int bmp_h = bmp.getHeight();
			int bmp_w = bmp.getWidth();
		}

		File dir = new File(videoDir);
		dir.mkdirs();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date now = new Date();

		// Create filename
		String fn_real = "";
		// A source name is used only when it is not empty; timestamp names below get no collision
		// check.
		if(useSourceNameVideo && !"".equals(media.filename)) {
			fn_real = videoNamePrefix + media.filename + videoNameSuffix;
			if (new File(videoDir + fn_real + ".mp4").exists()) {
				int i = 0;
				while (true) {
					if (new File(videoDir + fn_real + "_" + i + ".mp4").exists()) {
						// File already exists
						i++;
					} else {
						// File doesn't exist, use current file name
						fn_real = fn_real + "_" + i;
						break;
					}

					// If too many videos
					if (i > 100) {
						showToast("Failed to create new filename, 100 exceeded!", Toast.LENGTH_LONG);
						break;
					}
				}
			}

			fn_real = fn_real + ".mp4";
		} else {
			fn_real = videoNamePrefix + sdf.format(now) + videoNameSuffix + ".mp4";
		}
		// fn is the in-place target and may be swapped for a temporary path below.
		String fn = videoDir + fn_real;
		// If false, the output is written to a temporary path and copied to videoUri afterwards
		boolean savedInPlace = true;

		if(!videoInDefaultDir) {
			// Check storage
			if(videoUri == null) {
				if(!fn.contains("/emulated/0/") && fn.matches("[a-zA-Z0-9]{4}-[a-zA-Z0-9]{4}")) savedInPlace = false;
			} else if(!MediaUtils.isPrimaryStorageUri(videoUri)) {
				// A non-primary-storage destination is written first under the app's files
				// directory, so the copy to videoUri in SaveCallback.onCompleted() has a plain file path to
				// read from.
				fn = context.getFilesDir().getAbsolutePath() + "/" + fn_real;
				LogUtils.logInfo(logTag, "Chosen path is not primary storage!");
				savedInPlace = false;
			}
		}

		LogUtils.logInfo(logTag, "Saving to " + fn);
		final String outpath = fn;

		// Media already marked as converted falls through to the transcode instead of converting
		// again.
		if(media.needsConversion && !media.isConverted) {
			// Convert video
			for(EditControlListener listener : progressListeners) {
				// During conversion the progress maximum is the frame count. Saving resets it to 100, the
				// same scale ProgressRunnable multiplies progress by.
				listener.showLoading("Converting");
				listener.setProgressMax(media.frameCount);
				listener.setLoadingScreenVisible(true);
			}

			videoConverter.convert(media, new ConversionListener() {
				@Override
				public void onProgress(int progress) {
					for(EditControlListener listener : progressListeners) {
						listener.setCurrentProgress(progress);
					}
				}

				@Override
				public void onComplete() {
					// Try to save again
					saveVideo(media, withWatermark);
				}

				@Override
				public void onFailed() {
					// Ends this save as failed, the same as a failed transcode
					new SaveCallback(MediaSaver.this, true, outpath, context, withWatermark, outpath, media)
						.onFailed(new Exception("Conversion failed"));
				}
			});
			// The item stays counted in pendingCount until the callback of the repeated save runs.
			return false;
		}

		Uri source = media.sourceUri;
		String input = media.previousPath;

		// The previous edit output is used as input only for unconverted media that has both a
		// source URI and a non-empty path; otherwise the original is read.
		if(media.needsConversion || source == null || input.isEmpty()) {
			source = media.originUri;
			input = media.realPath;
		}

		for (EditControlListener listener : progressListeners) {
			listener.showLoading("Saving");
			listener.setProgressMax(100);
		}

		transcoder = null;

		// The output keeps the media's own width and height, and trimStartMs and trimEndMs bound
		// the copied range. The listener gets the same path as output and partial path, so a
		// failure deletes exactly this file.
		transcoder = new Mp4Composer(input, source, outpath, context)
			.inputResolution(media.width, media.height)
			.size(media.width, media.height)
			.fillMode(FillMode.PRESERVE_ASPECT_CROP)
			.filter(filter)
			.mute(false)
			.flipHorizontal(false)
			.flipVertical(false)
			.trimStart(media.trimStartMs)
			.trimEnd(media.trimEndMs)
			.listener(new SaveCallback(this, savedInPlace, outpath, context, withWatermark, outpath, media));

		if(bitrate != 0) transcoder.videoBitrate(bitrate);
		try {
			transcoder.start();
		} catch(Exception ex) {
			// A start that throws goes through the same failure path as a failure reported later,
			// including the retry and the queue advance.
			new SaveCallback(this, savedInPlace, outpath, context, withWatermark, outpath, media).onFailed(ex);
		}
		return true;
	}

	/**
	 * Mp4Composer listener for a single video. Composer events are logged here, and counter
	 * updates, toasts and the queue advance run in runnables posted to the UI thread.
	 */
	class SaveCallback implements Mp4Composer.Listener {
		final MediaSaver mediaSaver;
		final boolean savedInPlace;
		final String outputPath;
		final Context context;
		final boolean withWatermark;
		/**
		 * Deleted on failure; every construction in this class passes the same value as
		 * outputPath.
		 */
		final String partialPath;
		final MediaData media;

		SaveCallback(MediaSaver m, boolean inPlace, String op, Context ctx, boolean wm, String p, MediaData md){
			mediaSaver = m;
			savedInPlace = inPlace;
			outputPath = op;
			context = ctx;
			withWatermark = wm;
			partialPath = p;
			media = md;
		}

		@Override
		public void onProgress(final double progress) {
			LogUtils.logInfo(logTag, "onProgress = " + progress);

			mediaSaver.activity.runOnUiThread(new ProgressRunnable(this, progress));
		}

		@Override
		public void onCompleted() {
			LogUtils.logInfo(logTag, "onCompleted()");
			// A temporary file is deleted below, so only a file saved in place is registered
			if(savedInPlace) MediaUtils.addVideoToMediaStore(outputPath);

			if(!savedInPlace) {
				File file = new File(outputPath);
				// Copies the temporary file into videoUri, then deletes the temporary file whether
				// the copy succeeded or not.
				boolean result = FileUtils.copy(file, mediaSaver.videoUri, context);
				if(!result) mediaSaver.showToast("Failed to copy video to chosen destination!", Toast.LENGTH_LONG);
				file.delete();
			}

			mediaSaver.activity.runOnUiThread(new CompletionRunnable(this));
		}

		@Override
		public void onFailed(final Exception exception) {
			LogUtils.logInfo(logTag, "onFailed()");
			exception.printStackTrace();
			mediaSaver.activity.runOnUiThread(new FailureRunnable(this, exception));
		}

		class ProgressRunnable implements Runnable {
			final SaveCallback callback;
			final double progress;

			ProgressRunnable(SaveCallback cb, double prog) {
				callback = cb;
				progress = prog;
			}

			@Override
			public void run() {
				// Leave room for the copy step when the output still has to be copied
				int mul = 90;
				// Example: composer progress 0.5 shows 45 when a copy follows and 50 when saved in
				// place.
				if(callback.savedInPlace) mul = 100;
				for(EditControlListener listener : callback.mediaSaver.progressListeners) {
					listener.setCurrentProgress((int)(progress * mul));
				}
			}
		}

		class CompletionRunnable implements Runnable {
			final SaveCallback callback;

			CompletionRunnable(SaveCallback cb) {
				callback = cb;
			}

			@Override
			public void run() {
				Toast.makeText(callback.context, "Video saved successfully", Toast.LENGTH_SHORT).show();

				for(EditControlListener listener : callback.mediaSaver.progressListeners) {
					// Computed before pendingCount is decremented, so +2 names the next item: with
					// total 3 and pending 3 it shows 2/3.
					listener.setBatchProgress(callback.mediaSaver.totalCount - callback.mediaSaver.pendingCount + 2);
					listener.showLoading("Processing " + (callback.mediaSaver.totalCount - callback.mediaSaver.pendingCount + 2) + "/" + callback.mediaSaver.totalCount);
				}
				callback.mediaSaver.pendingCount--;

				if(callback.mediaSaver.pendingCount == 0) {
					for(EditControlListener listener : callback.mediaSaver.progressListeners) {
						listener.setLoadingScreenVisible(false);
						listener.onSaveComplete();
					}
				}

				// Queued videos run strictly one after another. Each completion or failure, unless
				// cancelled, starts the next one, so the transcoder field only ever holds the current job.
				if(callback.mediaSaver.pendingVideos.size() > 0) {
					callback.mediaSaver.saveVideo(callback.mediaSaver.pendingVideos.remove(0), callback.withWatermark);
				}
			}
		}

		class FailureRunnable implements Runnable {
			final SaveCallback callback;
			final Exception exception;

			FailureRunnable(SaveCallback cb, Exception ex) {
				callback = cb;
				exception = ex;
			}

			@Override
			public void run() {
				LogUtils.logInfo(logTag, "Save exception: " + exception.getMessage());
				String text = "Failed!";
				boolean isPermission = false;

				// A permission failure is recognised only by this text in the exception message,
				// and it is never retried.
				if(exception.getMessage() != null && exception.getMessage().contains("EPERM (Operation not permitted)")) {
					text += " Permission denied. Please change output directory!";
					isPermission = true;
				}

				// Try to delete invalid video
				try {
					// Removes the incomplete output; for a temporary save this is the file in the
					// app files directory.
					File f = new File(callback.partialPath);
					if(f.exists()) f.delete();
				} catch(Exception e) {
					LogUtils.logInfo(logTag, "Failed to delete file: " + e.getMessage());
				}

				if(callback.mediaSaver.cancelled) text = "Cancelled!";
				// With showDebugInfo on, the exception text is shown even when a retry follows;
				// otherwise the short text is shown only when no retry happens.
				if(callback.mediaSaver.showDebugInfo)
					callback.mediaSaver.showToast(text + exception.getMessage(), Toast.LENGTH_LONG);

				// Saving the original failed, convert and try again
				if(!callback.mediaSaver.cancelled && !isPermission && !callback.media.needsConversion && !callback.mediaSaver.convertDisabled) {
					// A retry happens at most once per item, since needsConversion stays true
					// afterwards; the item is not decremented here because the repeated save
					// reports its own completion or failure.
					LogUtils.logInfo(logTag, "Failed to save original, converting");
					callback.media.needsConversion = true;
					callback.mediaSaver.saveVideo(callback.media, callback.withWatermark);
					return;
				}

				if(!callback.mediaSaver.showDebugInfo)
					callback.mediaSaver.showToast(text, Toast.LENGTH_LONG);

				for(EditControlListener listener : callback.mediaSaver.progressListeners) {
					listener.setBatchProgress(callback.mediaSaver.totalCount - callback.mediaSaver.pendingCount + 2);
					listener.showLoading("Processing " + (callback.mediaSaver.totalCount - callback.mediaSaver.pendingCount + 2) + "/" + callback.mediaSaver.totalCount);
				}

				// A cancel ends the queued videos as well
				if(callback.mediaSaver.cancelled) {
					// Drops the queued videos and their count, so together with the decrement
					// below pendingCount reaches 0; e.g. pending 3 with two queued gives 3 - 2 - 1
					// = 0.
					callback.mediaSaver.pendingCount -= callback.mediaSaver.pendingVideos.size();
					callback.mediaSaver.pendingVideos.clear();
				}

				callback.mediaSaver.pendingCount--;

				// Unlike completion, failure hides the screen without calling onSaveComplete.
				if(callback.mediaSaver.pendingCount == 0) {
					for(EditControlListener listener : callback.mediaSaver.progressListeners) {
						listener.setLoadingScreenVisible(false);
					}
				}

				if(callback.mediaSaver.pendingVideos.size() > 0) {
					callback.mediaSaver.saveVideo(callback.mediaSaver.pendingVideos.remove(0), callback.withWatermark);
				}
			}
		}
	}

	/**
	 * Expects formatJpeg (0) or formatPng (1).
	 */
	public void setImageFormat(int format) {
		imageFormat = format;
	}

	public void setJpegQuality(int quality) {
		jpegQuality = quality;
	}

	public void setImagePrefix(String str) {
		imageNamePrefix = str;
	}

	/**
	 * Also stores the directory as lastimgsaveloc; a change resets the EXIF-failed flag in memory
	 * and in preferences. The match with defaultSaveDir is exact, so a path missing the trailing
	 * slash counts as not default.
	 */
	public void setImageDirectory(String str) {
		imageDir = str;

		if(!str.equals(prefs.getString("lastimgsaveloc", defaultSaveDir))) {
			LogUtils.logInfo(logTag, "RESETTING EXIFFAILEDFORDIRECTORY");
			prefs.edit().putString("lastimgsaveloc", str).apply();

			exifFailedForDir = false;
			prefs.edit().putBoolean("exiffailedfordirectory", false).apply();
		}

		try {
			imageInDefaultDir = str.equals(defaultSaveDir);
		} catch(NullPointerException e) {
			imageInDefaultDir = false;
		}
	}

	public void setImageUri(Uri u) {
		imageUri = u;
	}

	public void setImageSuffix(String str) {
		imageNameSuffix = str;
	}

	public void setKeepDateTime(boolean keep) {
		keepDateTime = keep;
	}

	public void setUseSourceNames(boolean useSourceNames) {
		useSourceName = useSourceNames;
		useSourceNameVideo = useSourceNames;
	}

	public void setVideoPrefix(String str) {
		videoNamePrefix = str;
	}

	/**
	 * Only an exact match with defaultSaveDir counts as default; anything else, including null,
	 * lets saveVideo consider videoUri.
	 */
	public void setVideoDirectory(String str) {
		videoDir = str;
		try {
			videoInDefaultDir = str != null && str.equals(defaultSaveDir);
		} catch(NullPointerException e) {
			videoInDefaultDir = false;
		}

		LogUtils.logInfo(logTag, "Setting video save location to " + str + " which is " + (videoInDefaultDir?"":"not ") + "default");
	}

	public void setVideoUri(Uri u) {
		videoUri = u;
	}

	public void setVideoSuffix(String str) {
		videoNameSuffix = str;
	}

	public void setWatermarkOverlay(Bitmap overlay) {
		watermarkOverlay = overlay;
	}

	public void addProgressListener(EditControlListener listener) {
		progressListeners.add(listener);
	}

	/**
	 * Stops the running composer; when its failure callback then runs, FailureRunnable sees the
	 * flag, shows Cancelled and drops the queue.
	 */
	public void cancel() {
		cancelled = true;
		if(transcoder != null) transcoder.cancel();
	}

	public void setConvertDisabled(boolean disable) {
		convertDisabled = disable;
	}

	/**
	 * Saves a batch and returns 0 if any image failed, else 2 if any video was queued, else 1.
	 * Images are written in list order before it returns; videos are only queued and the first is
	 * started at the end, so for them 2 means the save is still running.
	 */
	public int saveAll(ArrayList<MediaData> medias, boolean withWatermark) {
		cancelled = false;
		pendingCount = medias.size();
		totalCount = medias.size();

		for(EditControlListener listener : progressListeners) {
			listener.setBatchMax(medias.size());
			listener.setLoadingScreenVisible(true);
			listener.showLoading((medias.size()==1)?"Processing":"Processing 1/"+medias.size());
		}

		pendingVideos.clear();

		int success = 1;
		// 0 = failed
		// 1 = images saved successfully
		// 2 = videos queued for saving
		for(int i=0; i<medias.size(); i++) {
			LogUtils.logInfo(logTag, "Saving " + medias.get(i).filename);

			// res uses the same codes, and combining keeps 0 once set while 2 outranks 1: results
			// 1, 2, 0 give 1, then 2, then 0.
			int res = 1;
			if(medias.get(i).isVideo) {
				for(EditControlListener listener : progressListeners) {
					listener.setProgressBarsVisible(true, medias.size() > 1);
				}
				pendingVideos.add(medias.get(i));
				res = 2;
			} else {
				for(EditControlListener listener : progressListeners) {
					listener.setProgressBarsVisible(false, medias.size()>1);
				}

				res = saveImage(medias.get(i));
				pendingCount--;
			}

			// Combine results
			if(res == 0 && success != 0) {
				success = 0;
			} else if(res == 2 && success != 2 && success != 0) {
				success = 2;
			}

			for(EditControlListener listener : progressListeners) {
				// An image decrements pendingCount first: with 3 images, after the first one this
				// shows 3 - 2 + 1 = 2.
				listener.setBatchProgress(totalCount-pendingCount + 1);

				if(medias.size() > 1)
					listener.showLoading("Processing " + (totalCount-pendingCount+1) + "/" + totalCount);
			}
		}

		// If no videos are pending
		if(pendingCount == 0) {
			// Show message
			if(success == 1)
				showToast("Saved", Toast.LENGTH_SHORT);

			// Hide controller
			for(EditControlListener listener : progressListeners) {
				// Reached only when the batch held no videos; each listener shows Done and, after
				// a 150 ms pause per listener on the calling thread, hides the screen.
				listener.showLoading("Done");
				try {
					Thread.sleep(150);
				} catch(InterruptedException e) { e.printStackTrace(); }
				listener.setLoadingScreenVisible(false);
				listener.onSaveComplete();
			}
		}

		if(pendingVideos.size() > 0) {
			saveVideo(pendingVideos.remove(0), withWatermark);
		}

		return success;
	}

	/**
	 * Always sets the rate to 25; the flag only decides whether the converter forces it.
	 */
	public void setForce25Fps(boolean force) {
		videoConverter.setForceFps(force);
		videoConverter.setFps(25f);
	}

	public void setForceBaseline(boolean flag) {
		videoConverter.setForceBaseline(flag);
	}

	public void setForceLibx264(boolean flag) {
		videoConverter.setForceLibx264(flag);
	}

	public void setKeepConvertedVideo(boolean flag) { videoConverter.setKeepConvertedVideo(flag); }

	public void setShowDebugInfo(boolean flag) {
		showDebugInfo = flag;
		videoConverter.setShowDebugInfo(flag);
	}

	public void setEditHandler(EditHandler handler) {
		editHandler = handler;
	}

	public void setExifFailed(boolean failed) {
		exifFailedForDir = failed;
	}
}
