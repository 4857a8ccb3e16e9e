/*
 * Unpacks bundled watch faces and loads them from folders under the app's files directory.
 * copyAssetWidgets copies each .ldw archive in the assets into its own folder as data.ldw and
 * unzips it there, and loadWatchData later builds a WatchData from that folder's data.json. The
 * remaining helpers create, move or empty fixed folders under files/widget, and the folder getters
 * return null when the context is null.
 */
package dd.solverio.common.watchface;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;

import dd.solverio.common.util.WmLogger;
import dd.solverio.common.watchface.watchdata.BaseWatchObject;
import dd.solverio.common.watchface.watchdata.WatchData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

public class WidgetFileUtil {

	/**
	 * Expects dir to contain data.json; any failure in reading, parsing or binding is logged and
	 * gives null, so callers must check the result.
	 */
	public static WatchData loadWatchData(Context context, File dir) {

		File dataFile = new File(dir, "data.json");

		Gson gson = new Gson();

		try (BufferedReader reader = new BufferedReader(new FileReader(dataFile))) {
			WatchData watchData = gson.fromJson(reader, WatchData.class);
			watchData.setContext(context);
			watchData.setWidgetPath(dir.getAbsolutePath());

			watchData.convertWatchObject();

			// Each object gets a back-reference to the loaded data, as WatchFaceRenderer also does
			// on construction.
			for (BaseWatchObject object : watchData.getObjectList()) {
				object.setWatchData(watchData);
			}
			return watchData;
		} catch (FileNotFoundException e) {
			WmLogger.e(WmLogger.TAG.DRAW, e);
		} catch (Exception e) {
			WmLogger.e(WmLogger.TAG.DRAW, e);
		}

		return null;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here.
	 */
	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Returns one folder for each bundled .ldw asset, whether it was just extracted or was already
	 * present.
	 */
	public static ArrayList<File> copyAssetWidgets(Context context, File storageDir) {
		ArrayList<File> result = new ArrayList<>();
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		for (String filename : files) {
			if (!filename.endsWith(".ldw")) {
				continue;
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(filename);
				// For "clock.ldw" the folder is storageDir/clock, and the archive is copied to
				// clock/data.ldw before unzipping.
				File extractFolder = new File(storageDir, filename.replace(".ldw", ""));
				result.add(extractFolder);
				// An existing folder is taken as already extracted and is not refreshed.
				if (!extractFolder.exists()) {
					extractFolder.mkdir();
					File outFile = new File(extractFolder, "data.ldw");
					out = new FileOutputStream(outFile);
					copyStream(in, out);
					// Setting the streams to null after closing them keeps the finally block from
					// closing them a second time.
					in.close();
					in = null;
					out.flush();
					out.close();
					out = null;
					Log.v("orur", "outdFile " + outFile.getAbsolutePath() + " dir " + extractFolder.getAbsolutePath());
					unzip(outFile, extractFolder);
				}
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			} finally {
				closeQuietly(in);
				closeQuietly(out);
			}
		}

		return result;
	}

	/**
	 * Returns true only when every entry has been read; any exception is logged and gives false,
	 * possibly after some files were already written.
	 */
	public static boolean unzip(File zipFile, File targetDirectory) {
		try (FileInputStream fileInputStream = new FileInputStream(zipFile);
			 ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
			ZipEntry zipEntry;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping " + zipEntry.getName());
				// skip entries that would end up outside the target directory
				File entryFile = new File(targetDirectory, zipEntry.getName());
				if (!entryFile.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
					zipInputStream.closeEntry();
					continue;
				}
				if (zipEntry.isDirectory()) {
					entryFile.mkdirs();
					zipInputStream.closeEntry();
					continue;
				}
				// Creates missing parent folders, since a file entry can come before, or without,
				// an entry for its directory.
				entryFile.getParentFile().mkdirs();
				try (FileOutputStream fout = new FileOutputStream(entryFile)) {
					// The buffered wrapper is not closed, since closing it would close the zip
					// stream that is still needed for the next entry.
					BufferedInputStream bufin = new BufferedInputStream(zipInputStream);
					BufferedOutputStream bufout = new BufferedOutputStream(fout);
					byte[] buffer = new byte[1024];
					int read;
					while ((read = bufin.read(buffer, 0, 1024)) >= 0) {
						bufout.write(buffer, 0, read);
					}
					bufout.flush();
					zipInputStream.closeEntry();
					fout.close();
				}
			}
			zipInputStream.close();
			return true;
		} catch (Exception e) {
			WmLogger.e(WmLogger.TAG.DRAW, e);
		}

		return false;
	}
	public static File getTempDir(Context context) {
		if (context == null) {
			return null;
		}
		File file = context.getFilesDir();
		File widgetDir = new File(file, "widget");
		// Each level is created separately with mkdir, widget first and then temp.
		if (!widgetDir.exists()) {
			widgetDir.mkdir();
		}
		File downDir = new File(widgetDir, "temp");
		if (!downDir.exists()) {
			downDir.mkdir();
		}
		return downDir;
	}

	/**
	 * The watch's folder of faces: one unpacked face per folder, those received from the phone
	 * named "projectName;fileName".
	 */
	public static File getCurrentDir(Context context) {
		if (context == null) {
			return null;
		}
		// mkdirs creates both widget and current in one call and does nothing when they already
		// exist.
		File currentDir = new File(context.getFilesDir(), "widget/current");
		currentDir.mkdirs();
		return currentDir;
	}

	public static File getLivewallpaperPreviewDir(Context context) {
		if (context == null) {
			return null;
		}
		File file = context.getFilesDir();
		File widgetDir = new File(file, "widget");
		if (!widgetDir.exists()) {
			widgetDir.mkdir();
		}
		File downDir = new File(widgetDir, "livewallpaperpreview");
		if (!downDir.exists()) {
			downDir.mkdir();
		}
		return downDir;
	}
	public static File getLivewallpaperDir(Context context) {
		if (context == null) {
			return null;
		}
		File file = context.getFilesDir();
		File widgetDir = new File(file, "widget");
		if (!widgetDir.exists()) {
			widgetDir.mkdir();
		}
		File downDir = new File(widgetDir, "livewallpaper");
		if (!downDir.exists()) {
			downDir.mkdir();
		}
		return downDir;
	}

	public static File moveLivewallpaperPreview(Context context) {
		if (context == null) {
			return null;
		}
		// If files/widget did not exist, it is created and null is returned, since no preview can
		// be there yet.
		File file = context.getFilesDir();
		File widgetDir = new File(file, "widget");
		if (!widgetDir.exists()) {
			widgetDir.mkdir();
		} else {
			File downDir = new File(widgetDir, "livewallpaperpreview");
			if (downDir.exists()) {
				File downDir2 = new File(widgetDir, "livewallpaper");
				if (!downDir2.exists()) {
					downDir2.mkdir();
				}
				// The old live wallpaper folder and its contents are removed so the preview folder
				// can take its name; the renamed folder is then returned.
				FileUtils.deleteQuietly(downDir2);
				downDir.renameTo(downDir2);
				return downDir2;
			}
		}
		return null;
	}

	/**
	 * Deletes only the direct children of f; File.delete fails on a non-empty subfolder, which
	 * turns the result false, and a null f gives true.
	 */
	public static boolean deleteFiles(Context context, File f) {
		boolean flag = true;
		if (f != null) {
			File files[] = f.listFiles();
			int count = files.length;
			for (int i = 0; i < count; i++) {
				File child = files[i];
				if (child != null) {
					flag &= child.delete();
				}
			}

		}
		return flag;
	}

}
