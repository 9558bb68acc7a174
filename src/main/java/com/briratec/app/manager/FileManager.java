/*
 * Keeps app-private files and the per-file-name "new file" flags stored in the "user" preferences.
 * A single instance, created from the first non-null context, writes byte arrays asynchronously
 * and reports through ProgressListener, reads files synchronously, and deletes files while
 * clearing their flag. setCurrentOTAFile and setOTAFileFinished track which PeripheralUtil.Device
 * file is in progress so its flag can be cleared by resource name when done.
 */
package com.briratec.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.briratec.app.util.PeripheralUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.commons.io.FileUtils;

public class FileManager {
	public interface ProgressListener {
		/**
		 * All codes are negative; DONE goes to onProgress on success and the others are passed to
		 * onError.
		 */
		int FAILED = -2, 
		NO_SPACE = -6, 
		ERROR = -4, 
		NO_FILE = -5, 
		DONE = -1;

		void onProgress(int done);
		void onError(int error);
	}

	/**
	 * Set once by getInstance and never replaced, so it keeps the context it was first created
	 * with.
	 */
	private static FileManager _instance;
	private final Context context;
	private final SharedPreferences mPrefs;
	private final String TAG = "Briratec_FileManager";
	public static final String BUNDLE_VERSION = "bundle_version";
	public static final String BUNDLE_HAS_UPDATE = "bundle_has_update";
	public static final String BUNDLE_FILENAME = "bundle_filename";
	private PeripheralUtil.Device currentOTAFile = null;

    private FileManager(Context context){
		this.context = context;
        this.mPrefs = context.getSharedPreferences("user", 0);
	}

	public static FileManager getInstance(Context c){
		if(_instance == null){
			// Later calls return the existing instance whatever context they pass, even null.
			if(c != null){
				_instance = new FileManager(c);
			}else{
				// Null is returned only before the first successful creation.
				return null;
			}
		}
		return _instance;
	}

	public void setCurrentOTAFile(String fileName){
		// Stores null when no device's file name resource equals fileName.
		currentOTAFile = getDeviceByFileName(fileName);
	}

	/**
	 * Clears the flag of the tracked device's file, keyed by its resource string, and stops
	 * tracking it.
	 */
	public void setOTAFileFinished(){
		if(currentOTAFile != null){
			mPrefs.edit().putBoolean(context.getString(currentOTAFile.getFileNameId()), false).apply();
			currentOTAFile = null;
		}else{
			// With nothing tracked, false is written under the key "temp" instead.
			mPrefs.edit().putBoolean("temp",false).apply();
		}
	}

	/**
	 * Missing keys read as false, so an unknown file name has no new file.
	 */
	public boolean hasNewFile(String fileName){
		return mPrefs != null && mPrefs.getBoolean(fileName, false);
	}

	public void setHasNewFile(String fileName){
		mPrefs.edit().putBoolean(fileName, true).apply();
	}

	public void setDoesntHaveNewFile(String fileName){
		mPrefs.edit().putBoolean(fileName, false).apply();

	}

	private PeripheralUtil.Device getDeviceByFileName(String fileName){
		// Linear search in enum order comparing each device's file name resource; the first match
		// wins.
		for(PeripheralUtil.Device d : PeripheralUtil.Device.values()){
			if(context.getString(d.getFileNameId()).equals(fileName)){
				return d;
			}
		}
		return null;
	}

	// check if file exist in Files
	public boolean fileExists(String fileName){
		// Files live in the app's private files directory, the same place the write, read and
		// delete methods use.
		return new File(context.getFilesDir(), fileName).exists();
	}

	/**
	 * Serializes the object with Java serialization and writes the resulting bytes through the
	 * byte-array overload; a serialization IOException reaches the caller before any write starts.
	 */
	public void overWriteToFile(Object objectToWrite, ProgressListener listener, String fileName) throws IOException{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream o;
		o = new ObjectOutputStream(b);
		o.writeObject(objectToWrite);
		overWriteToFile(b.toByteArray(), listener, fileName);
	}

	/**
	 * Returns at once; the write runs on a background thread and the listener is called afterwards
	 * on the main thread.
	 */
	public void overWriteToFile(final byte[] objectToWrite, final ProgressListener listener, final String fileName){
		//create AsyncTask class
		AsyncTask<String, Double, Boolean> writeTask = new AsyncTask<String, Double, Boolean>(){
			@Override
			protected Boolean doInBackground(String... params) {
				// A null array makes the task fail, so the listener gets onError(FAILED).
				if(objectToWrite == null){
					return false;
				}
				String fileName = params[0];
				boolean result = true;
				File file = new File(context.getFilesDir(), fileName);
				// Any existing file is removed first, so after a failed write the old contents are
				// gone.
				if(file.exists())file.delete();
				FileOutputStream fileOutputStream;
				try {
					Log.i("file","writing file with "+objectToWrite.length+" bytes");
					fileOutputStream = new FileOutputStream(file);
					fileOutputStream.write(objectToWrite);
					fileOutputStream.close();
				} catch (IOException e) {
					result = false;
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}
			@Override
			protected void onPostExecute(Boolean success) {
				// The listener is optional; with null the write still happens but no result is
				// reported.
				if(listener != null){
					if(success){
						listener.onProgress(ProgressListener.DONE);
					}else{
					listener.onError(ProgressListener.FAILED);
					}

				}
			}
		};
		writeTask.execute(fileName);
	}

	//loads the file, optionally deleting it afterwards
	public byte[] readFromFile( final ProgressListener listener, boolean delete, String fileName) {
		/// use apache library
		byte[] data = null;
		File file = new File(context.getFilesDir(), fileName);
		// With no listener, a read error falls through and returns this empty array; with a
		// listener, the method returns null after onError.
		data = new byte[0];
		try {
			data = FileUtils.readFileToByteArray(file);
		} catch (FileNotFoundException e) {
			// A FileNotFoundException maps to NO_FILE and other IOExceptions to FAILED; it must be
			// caught first because it is a subclass of IOException.
			Log.e(TAG, e.getMessage(), e);
			if(listener != null){
				listener.onError(ProgressListener.NO_FILE);
				return null;
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			if(listener != null){
				listener.onError(ProgressListener.FAILED);
				return null;
			}
		}
		// Deletion is reached only when the read did not return early, so a failed read with a
		// listener skips it.
		if(delete){
			file.delete();
		}
        return data;
	}

	/**
	 * The flag is cleared before the file is removed, so hasNewFile turns false even when no file
	 * exists.
	 */
	public void deleteFile(String fileName){
        setDoesntHaveNewFile(fileName);
		File file = new File(context.getFilesDir(), fileName);
		if(file.exists())file.delete();
	}
}
