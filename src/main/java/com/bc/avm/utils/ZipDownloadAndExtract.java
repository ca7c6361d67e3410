/*
 * Downloads one episode's zip through the Android DownloadManager, reports its progress to a
 * ProgressHandler, extracts it beside the temp folder, and then records the result in the episode
 * and MD5 tables. initDownloadProcress is the entry point: it calls downloadZipFileOverNetwork,
 * which queues the download, blocks in downloadAndWriteZipToSdCard until progress reaches 100, and
 * then calls unzipFile. Fields set along the way, mainly manager, downloadId and zipFile, carry
 * state from one step to the next, so the steps must run in that order on one instance. Each phase
 * checks the thread's interrupted flag and throws, so cancelling the worker thread ends the whole
 * run with an exception.
 */
package com.bc.avm.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.MD5Dao;
import com.bc.avm.model.databse.Episode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipDownloadAndExtract {

	private static final String TAG = ZipDownloadAndExtract.class
			.getSimpleName();
	/**
	 * Set when the request is queued, then read by the polling loop, statusMessage and
	 * dowloadFailed, so none of those may run before downloadAndWriteZipToSdCard has enqueued.
	 */
	private DownloadManager manager;
	private long downloadId;
	private File zipFile;
	/**
	 * Holds the size of any episode.zip already in the temp folder, or 0 when there is none, as
	 * measured before a new download starts.
	 */
	private long zipFileLength = 0;
	private String cookie;
	private static final int BUFFER_SIZE = 8192;
	/**
	 * Both statuses are loaded from EpisodeDao at the start of a run and are only used to decide
	 * whether old temp files are removed first.
	 */
	private int downloadStatusOverNetwork;
	private int installStatusOverNetwork;
	private String separator;
	/**
	 * Root folder relative to external storage; every temp and extract path is built as
	 * root/seriesId/episodeId/temp.
	 */
	private StringBuffer path;
	private FragmentActivity activity;
	private int position;
	private String seriesId;
	private String episodeId;
	/**
	 * Set only on the Jelly Bean and later branch of downloadAndWriteZipToSdCard, so it stays null
	 * on older devices and initDownloadProcress then skips its second delete.
	 */
	private File tempDirecoryFile;

	/**
	 * The separator and the root path are chosen here by SDK level, and the private path helpers
	 * later build their paths from these fields rather than from method arguments.
	 */
	public ZipDownloadAndExtract(String seriesId, int position,
			FragmentActivity activity, String episodeId) {
		this.seriesId = seriesId;
		this.position = position;
		this.activity = activity;
		this.episodeId = episodeId;
		separator = Utils.getDeviceFileSeparator();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			path = Utils.getRootDirectoryPathFORJEllyBeanAbove();
		else
			path = Utils.getRootDirectoryPathICSABelow();
	}

	/**
	 * Runs the whole download and extract, then cleans up and sets install status 2; any
	 * exception, including an interruption, skips the cleanup and status update. The private
	 * helpers build paths from the ids given to the constructor, while the temp path here comes
	 * from the arguments, so both should carry the same series and episode ids.
	 */
	public void initDownloadProcress(ArrayList<Episode> episodeList,
			ProgressHandler handler, int position, String seriesId,
			FragmentActivity activity, String episodeId)
			throws Exception {
		downloadZipFileOverNetwork(episodeList, handler, position, seriesId,
				activity, episodeId);
		// zipFile holds a path relative to external storage, so this call and the next one try the
		// relative path and the external storage path in turn.
		if (zipFile.exists()) zipFile.delete();
		if (tempDirecoryFile != null && tempDirecoryFile.exists()) {
			boolean deleted = new File(Environment.getExternalStorageDirectory(), zipFile.getPath()).delete();
			Log.i("File deleted", "Zip file deleted 1.1 if-" + deleted);
		}
		// Rebuilds root/seriesId/episodeId/temp under external storage to delete the temp folder
		// once extraction is done.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(path);
		strBuff.append(separator);
		strBuff.append(seriesId);
		strBuff.append(separator);
		strBuff.append(episodeId);
		strBuff.append(separator);
		strBuff.append("temp");
		File file = new File(Environment.getExternalStorageDirectory(), strBuff.toString());
		if (file.exists()) file.delete();
		// The stored MD5 for this episode is dropped, and install status 2 is written after it.
		new MD5Dao(activity).deleteMD5Value(episodeId);
		// update episode's status
		EpisodeDao episodeDao = new EpisodeDao(activity);

		// storing installStatus in database
		episodeDao.updateEpisodeInstallStatus(episodeId, 2);
		return;
	}

	/**
	 * Linear scan that returns the first episode whose id matches, or null when none does; a null
	 * episodeId throws NullPointerException on the first element.
	 */
	public Episode getEpisodeModelById(
			ArrayList<Episode> episodeList, String episodeId) {
		for (Integer i = 0; i < episodeList.size(); i++) {
			Episode episode = episodeList.get(i);
			if (episodeId.equals(episode.getEpisodeId())) {
				return episode;
			}
		}

		return null;
	}

	/**
	 * Prepares the temp folder, downloads into it and extracts into the episode folder, marking
	 * the network download status as 2 in between.
	 */
	private void downloadZipFileOverNetwork(ArrayList<Episode> episodeList,
			ProgressHandler handler, int position, String seriesId,
			FragmentActivity activity, String episodeId)
			throws Exception {

		EpisodeDao episodeDao = new EpisodeDao(activity);
		this.downloadStatusOverNetwork = episodeDao
				.getEpisodeDownloadStatusFromNetwork(episodeId);
		this.installStatusOverNetwork = episodeDao
				.getEpisodeInstallStatus(episodeId);

		// Download status 2 together with install status 1 is the only combination that clears the
		// old zip and folders before a new download.
		if (this.downloadStatusOverNetwork == 2
				&& this.installStatusOverNetwork == 1) {
			deleteOldTempFiles();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", "3");
		map.put("versioncode", "1");
		map.put("appversion", "1.2");

		// Checking here lets a cancelled thread stop before any file or network work begins.
		if (Thread.currentThread().isInterrupted())
			throw new Exception();
		// getPartialLength also creates the temp folder, so the folder exists after this line even
		// when no zip was there.
		zipFileLength = getPartialLength();
		if (zipFileLength > 0) {
			try {
				new MD5Dao(activity).getMD5Value(episodeId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (Thread.currentThread().isInterrupted())
			throw new Exception();

		StringBuffer strBuff = new StringBuffer();
		strBuff.append(path);
		strBuff.append(separator);
		strBuff.append(seriesId);
		strBuff.append(separator);
		strBuff.append(episodeId);
		strBuff.append(separator);
		strBuff.append("temp");

		// The folder is made under external storage, while file keeps the relative path so that
		// zipFile and the unzip target can be built from it.
		File file = new File(strBuff.toString());
		new File(Environment.getExternalStorageDirectory(), file.getPath()).mkdirs();

		zipFile = new File(
				file.getPath() + separator
						+ "episode.zip");
		// An episode id missing from episodeList gives null here and ends the run with
		// NullPointerException before anything is queued.
		String path = getEpisodeModelById(episodeList, episodeId)
				.getContentUrl();
		downloadAndWriteZipToSdCard(position, path, zipFile, file.getPath(),
				handler, episodeId);

		if (activity != null) {
			EpisodeDao episodeDaoObj = new EpisodeDao(activity);
			episodeDaoObj
					.updateEpisodeDownloadStatusFromNetwork(episodeId, 2);
			if (Thread.currentThread().isInterrupted())
				throw new Exception();
			// The parent of temp is root/seriesId/episodeId, so entries are extracted beside the
			// temp folder, not inside it.
			unzipFile(file.getParent());
		}
		return;
	}

	/**
	 * Opens the zip at external storage plus zipFile's relative path and writes each entry below
	 * unzipLocation; any exception is logged and rethrown, and the ZipFile is closed in every
	 * case.
	 */
	private void unzipFile(String unzipLocation) throws Exception {

		ZipFile zipFile = new ZipFile(Environment
				.getExternalStorageDirectory().getAbsoluteFile()
				+ "/" + this.zipFile.getPath());
		try {
			Enumeration<? extends ZipEntry> e = zipFile
					.entries();

			// Extraction stops at the next entry once the thread is interrupted, and the loop then
			// throws, so a cancelled or failed extraction never reaches the caller as a normal return.
			while (!Thread.currentThread().isInterrupted()
					&& e.hasMoreElements()) {

				if (Thread.currentThread().isInterrupted())
					throw new Exception();
				ZipEntry entry = e.nextElement();
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				byte[] buffer = new byte[BUFFER_SIZE];
				String name = entry.getName();
				InputStream in;
				FileOutputStream fstream;
				String baseLocation;
				// On Jelly Bean and later the target is resolved under external storage; on older
				// devices unzipLocation is used exactly as given.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					baseLocation = Environment
							.getExternalStorageDirectory().getAbsoluteFile()
							.toString()
							+ "/" + unzipLocation;
				else
					baseLocation = unzipLocation;
				File targetFile = new File(baseLocation + separator + name);
				// An entry is written only when its canonical path lies strictly below the base
				// folder; for example, an entry named ../x resolves beside the base rather than
				// inside it and is skipped.
				String baseCanonical = new File(baseLocation).getCanonicalPath();
				if (!targetFile.getCanonicalPath().startsWith(
						baseCanonical + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					targetFile.mkdirs();
					continue;
				}
				// Entries can arrive without a separate directory entry for their folder, so the
				// parent folders are made before the file is opened.
				targetFile.getParentFile().mkdirs();
				fstream = new FileOutputStream(targetFile);
				in = zipFile.getInputStream(entry);
				int bytesRead = 0;

				// Each chunk of up to BUFFER_SIZE bytes goes through ostream and is written to the
				// file, and ostream is then reset so the next chunk starts empty.
				while ((bytesRead = in.read(buffer)) != -1) {
					ostream.write(buffer, 0, bytesRead);
					fstream.write(ostream.toByteArray());
					ostream.reset();
				}
				fstream.close();
				in.close();
			}
			if (Thread.currentThread().isInterrupted())
				throw new Exception();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Returns the length of the first file in fdpath named fname, or -1 when there is none; when
	 * fdpath is not a directory, listFiles returns null and the loop throws NullPointerException.
	 */
	public long isFileDownloaded(String fdpath, String fname) {

		File root = new File(fdpath);
		File[] flist = root.listFiles();

		for (int i = 0; i < flist.length; i++) {
			if (flist[i].getName().equals(fname)) {
				return flist[i].length();
			}
		}
		return -1;
	}

	/**
	 * Queues the request, marks the episode as downloading, then polls the manager and sends
	 * progress messages until progress reaches 100. A failure while building or queuing the
	 * request sets download status 2 and rethrows, and a failure during polling is rethrown.
	 */
	private void downloadAndWriteZipToSdCard(final int position, String path,
			File fileUrl, String fileLocation, final ProgressHandler handler,
			final String episodeId) throws Exception {
		try {
			if (path.indexOf("HTTP") == 0) {
				path = path.replaceAll("HTTP", "http");
			}

			manager = (DownloadManager) activity
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// Any zip left from an earlier run is deleted first, before the manager is asked to
			// write a new one.
			if (fileUrl.exists()) {
				fileUrl.delete();
			}
			try {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path))
						.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
								| DownloadManager.Request.NETWORK_MOBILE);
				String referer = "f8a08230b25d4c8cc0819dd3d6c1638085067578.com";
				request.addRequestHeader(Constants.REFERER, referer);
				request.setTitle("Audio & Video");

				// On Jelly Bean and later the zip goes to the public Downloads folder under this
				// app-named path, and on older devices it goes to the app's external files folder
				// under assets.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

					String temPath = separator
							+ "Android"
							+ separator
							+ "data"
							+ separator
							+ Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD
							+ "com.bc.avm"
							+ separator
							+ "files"
							+ separator
							+ "assets"
							+ separator + seriesId + separator + episodeId
							+ separator + "temp";

					tempDirecoryFile = new File(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/"
									+ Environment.DIRECTORY_DOWNLOADS
									+ temPath);

					// File.delete removes a folder only when it is empty, so a folder that still
					// holds files stays in place and mkdirs leaves it as it is.
					if (tempDirecoryFile.exists()) {
						tempDirecoryFile.delete();
						tempDirecoryFile.mkdirs();
					}

					if (!tempDirecoryFile.exists())
						tempDirecoryFile.mkdirs();

					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
							temPath.substring(1) + separator + "episode.zip");
				} else {

					String temPath = separator
							+ "assets"
							+ separator + seriesId + separator + episodeId
							+ separator + "temp";
					request.setDestinationInExternalFilesDir(activity, temPath,
							"episode.zip");
				}
				// The id returned here is the key for every later query, for removal and for the
				// shared Constants.downloadIds list.
				downloadId = manager.enqueue(request);
				// The .nomedia marker sits in the Jelly Bean root folder whatever the SDK level,
				// and it is created once and then left in place.
				File noMediaFile = new File(Environment.getExternalStorageDirectory(),
						Utils.getRootDirectoryPathFORJEllyBeanAbove()
								.toString() + separator + ".nomedia");
				if (!noMediaFile.exists()) {
					noMediaFile.createNewFile();
				}

			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Status 2 is written on this failure path before the exception is passed on to the
			// caller.
			try {
				EpisodeDao episodeDaoObj = new EpisodeDao(activity);
				episodeDaoObj.updateEpisodeDownloadStatus(episodeId, 2);
			} catch (Exception e1) {
				Log.e("Exception", "NOT DOWNLOAD Exception " + e1);
			}
			throw e;
		}

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);

		try {
			EpisodeDao episodeDaoObj = new EpisodeDao(activity);
			// Status 3 marks the download as running. The shutdown receiver gets the same manager,
			// and failures in this block are only logged, so polling still starts.
			episodeDaoObj.updateEpisodeDownloadStatus(episodeId, 3);
			Log.i(TAG, "episodeFragment getDownloadId 1  " + downloadId + " "
					+ manager);
			Constants.downloadIds.add(downloadId);
			ShutdownReceiver shutdownReceiver = new ShutdownReceiver(manager);
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_SHUTDOWN);
			activity.registerReceiver(shutdownReceiver, intentFilter);
		} catch (Exception e) {
			Log.e("Exception", "UPDATE Exception " + e);
		}

		try {
			int progress = 0;
			// Each pass reads the bytes, the total and the status, fails at once on STATUS_FAILED
			// and posts one progress message, so the handler receives a message for every poll.
			while (progress < 100) {
				Cursor c = manager.query(query);
				c.moveToFirst();
				long bytesDownloaded = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				long totalBytes = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				int downloadStatus = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				c.close();
				if (downloadStatus == DownloadManager.STATUS_FAILED) {
					throw new Exception();
				}
				// This is integer percent of the bytes so far. For example, 512 of 2048 bytes
				// gives 25. A total of -1 is not known yet, so progress keeps its last value; a
				// total of 0 throws ArithmeticException, which ends the download as failed.
				if (totalBytes >= 0)
					progress = (int) ((bytesDownloaded * 100) / totalBytes);
				// A negative or very large percentage is treated as a broken reading and ends the
				// download as failed.
				if (progress < 0 || progress >= 32767) {
					throw new Exception();
				}
				// A reported 100 percent is checked against the file on disk; when the length of
				// the file at external storage plus fileUrl's path differs from the total,
				// progress drops to 90 and polling goes on.
				if (bytesDownloaded == totalBytes && progress == 100) {
					try {
						StringBuffer strBuff = new StringBuffer();
						strBuff.append(Environment.getExternalStorageDirectory()
								.getAbsoluteFile());
						strBuff.append("/");
						strBuff.append(fileUrl.getPath());

						String filePath = strBuff.toString();
						int pos = filePath.lastIndexOf("/");
						String fdpath = filePath.substring(0, pos);
						String fname = filePath.substring(pos + 1);
						if (isFileDownloaded(fdpath, fname) != totalBytes) {
							progress = 90;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Message type 1 carries the episode id and the progress as strings, plus the
				// download status 3, the list position and the series id.
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("episodeId", episodeId + "");
				b.putString("progress", progress + "");
				b.putInt("download_status", 3);
				b.putInt("position", position);
				b.putString("series_id", seriesId);
				msg.setData(b);
				msg.what = 1;
				handler.sendMessage(msg);
			}

			// The final status is read once after the loop and is only logged.
			String status = statusMessage(manager, query);
			// statusMessage appends the reason value after the status text.
			if (status.startsWith("Download complete!")) {
				Log.i("",
						"downloadZipFile() completed downloading and writing zip ..............................");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Uses this.manager rather than the manager argument; the one caller passes that same field.
	 * Maps the row's status to text and appends the numeric reason to it.
	 */
	private String statusMessage(DownloadManager manager, DownloadManager.Query query) {
		String msg;
		Cursor c = this.manager.query(query);
		c.moveToFirst();
		int status = c.getInt(c
				.getColumnIndex(DownloadManager.COLUMN_STATUS));
		switch (status) {
		case DownloadManager.STATUS_FAILED:
			msg = "Download failed!"
					+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
			break;

		case DownloadManager.STATUS_PAUSED:
			msg = "Download paused!"
					+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
			break;

		case DownloadManager.STATUS_PENDING:
			msg = "Download pending!"
					+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
			break;

		case DownloadManager.STATUS_RUNNING:
			msg = "Download in progress!"
					+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
			break;

		case DownloadManager.STATUS_SUCCESSFUL:
			msg = "Download complete!"
					+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
			break;

		default:
			msg = "Download is nowhere in sight"
					+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
			break;
		}
		c.close();
		return msg;
	}

	/**
	 * Removes the queued download and sends message type 4 with the episode id, the position and
	 * the series id, but no progress.
	 */
	private void dowloadFailed(ProgressHandler handler) {
		manager.remove(downloadId);
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("episodeId", episodeId + "");
		b.putInt("position", position);
		b.putString("series_id", seriesId);
		msg.setData(b);
		msg.what = 4;
		handler.sendMessage(msg);
	}

	/**
	 * Creates the temp folder under external storage as a side effect, then returns the size of
	 * episode.zip in it, or 0 when there is none.
	 */
	private long getPartialLength() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(path);
		strBuff.append(separator);
		strBuff.append(seriesId);
		strBuff.append(separator);
		strBuff.append(episodeId);
		strBuff.append(separator);
		strBuff.append("temp");
		File file = new File(Environment.getExternalStorageDirectory(), strBuff.toString());
		file.mkdirs();
		File zipFile = new File(
				file.getPath() + separator
						+ "episode.zip");
		return (zipFile.exists()) ? zipFile.length() : 0;
	}

	/**
	 * Sends the cookie captured by getDataWithCookie and returns the whole response body, turning
	 * each byte into one char.
	 */
	private String getMD5FromUrl(String path) throws Exception {
		URL url = new URL(path);
		System.out.println("Url for md5 is " + url.toString());
		URLConnection configuration = url.openConnection();

		configuration.setRequestProperty("cookie", cookie);
		InputStream is = configuration.getInputStream();

		StringBuffer sb = new StringBuffer();
		int i = 0;
		while ((i = is.read()) != -1) {
			sb.append((char) i);
		}
		String md5 = sb.toString();
		is.close();
		return md5;
	}

	/**
	 * Sends a request built as path?key=value&key=value, with the values appended as given, keeps
	 * the JSESSIONID cookie for getMD5FromUrl and returns the body.
	 */
	private String getDataWithCookie(String path, Map<String, String> param)
			throws Exception {
		StringBuffer url = new StringBuffer(path);
		if (param != null) {
			url.append("?");
			Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				url.append(pair.getKey())
						.append("=")
						.append(pair.getValue())
						.append("&");
			}
			// Removes the trailing '&'; when the map is empty it removes the lone '?' instead, so
			// path is left unchanged.
			url.deleteCharAt(url.length() - 1);
		}
		URL url1 = new URL(url.toString());
		URLConnection connection1 = url1.openConnection();
		// Header index 0 is skipped and the scan stops at the first missing header field.
		int i = 1;
		String headerValue = null;
		while ((headerValue = connection1.getHeaderField(i)) != null) {
			if (connection1.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
				// The cookie keeps the text before the first ';'; a JSESSIONID value without ';'
				// makes substring throw.
				if (headerValue.startsWith("JSESSIONID")) {
					cookie = (headerValue.substring(0, headerValue
							.indexOf(";")));
				}
			}
			i++;
		}
		InputStream is = connection1.getInputStream();

		StringBuffer sb = new StringBuffer();
		int j = 0;
		while ((j = is.read()) != -1) {
			sb.append((char) j);
		}
		is.close();
		return sb.toString();
	}

	/**
	 * Removes the old zip, then the temp folder and then the episode folder, built from the root
	 * and the constructor's ids.
	 */
	private void deleteOldTempFiles() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(path);
		strBuff.append(separator);
		strBuff.append(seriesId);
		strBuff.append(separator);
		strBuff.append(episodeId);

		File parentFile = new File(strBuff.toString());

		strBuff.append(separator);
		strBuff.append("temp");

		File foldFile = new File(strBuff.toString());

		File file = new File(
				foldFile.getPath() + separator
						+ "episode.zip");
		// File.delete removes only files and empty folders, so the order goes from the innermost
		// item outward, and a folder that still holds other files is left in place.
		file.delete();
		foldFile.delete();
		parentFile.delete();
	}

}
