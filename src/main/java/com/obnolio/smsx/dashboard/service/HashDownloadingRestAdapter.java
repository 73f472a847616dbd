/*
 * Downloads a file named by its MD5 sum from the configured server into external storage and
 * returns the names of the files that result. downloadHashedFile checks that storage is mounted
 * and writable, writes the download to a part file through downloadFile, and then either unpacks
 * it as a zip with unpackZip or checks its MD5 with checkHash before renaming it to the bare hash.
 * The constructor builds one HttpClient and its parameters, which every download through this
 * instance shares. Failures are logged and reported as null.
 */
package com.obnolio.smsx.dashboard.service;

import android.os.Environment;
import android.util.Log;

import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HashDownloadingRestAdapter {
	private static final int DEFAULT_MAX_CONNECTIONS = 8;
	/**
	 * Timeouts are in milliseconds: 10 s for socket reads and for waiting on a pooled connection,
	 * 5 s for connecting.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
	private static final int DEFAULT_CONN_TIMEOUT = 5*1000;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	private static final String TAG = "HashDownloadingRestAdapter";
	
	/**
	 * Number of attempts downloadFile makes; after the third failed attempt it returns false.
	 */
	private static final int DEFAULT_MAX_RETRIES = 3;
	private static final String ZIP_EXTENSION = ".zip";

	private DefaultHttpClient httpClient;
	private HttpParams httpParams;

	/**
	 * The connection pool allows at most eight connections, both in total and per route;
	 * downloadFile also sets these same parameters on each request.
	 */
	public HashDownloadingRestAdapter() {
		httpParams = new BasicHttpParams();

		ConnManagerParams.setTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
				new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
		ConnManagerParams.setMaxTotalConnections(httpParams,	DEFAULT_MAX_CONNECTIONS);

		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONN_TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams,
				DEFAULT_SOCKET_BUFFER_SIZE);

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(httpParams,
				"Android Mozilla/5.0 (compatible; Dashbot/2.0; +http://www.bot-info.example/agent)");

		this.httpClient = new DefaultHttpClient(httpParams);
	}

	/**
	 * Returns a one-item list holding the hash for a plain file, the entry names for a zip, or
	 * null on any failure. With forceZip, both the server path and the part file gain ".zip", so
	 * hash "abc" is fetched as "abc.zip" and stored under STORAGE_ROOT as "abc.zip" plus
	 * Config.partSuffix.
	 */
	public List<String> downloadHashedFile(String hashSumMd5 , boolean forceZip) {
		if(hashSumMd5 == null) {
			Log.wtf(TAG, "hashSumMd5 is null, can't fetch fily by null sum");
			return null;
		}
		
		String state = Environment.getExternalStorageState();
        if (!(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_SHARED.equals(state))) {
        	Log.wtf(TAG, "sd not mounted or writeable");
			return null;
        }
        if(!(new File(Config.STORAGE_ROOT)).canWrite()) {
        	Log.wtf(TAG, "sd not witeable");
			return null;
        }
        // The part suffix keeps an unfinished or unchecked download from sitting under its final
        // hash name.
        File fPart =new File(Config.STORAGE_ROOT + hashSumMd5 + (forceZip ? ZIP_EXTENSION : "")  + Config.partSuffix);
        Log.w(TAG , "downloading file "  +fPart.getAbsolutePath() + " -- " + hashSumMd5);

        // The result of mkdirs is ignored; the check below decides whether the folder can be used.
        fPart.getAbsoluteFile().getParentFile().mkdirs();

	   	if (!fPart.getAbsoluteFile().getParentFile().exists() ||
	   	    !fPart.getAbsoluteFile().getParentFile().isDirectory()) {
    		Log.wtf(TAG, "sd dir creation failed "  +fPart.getAbsoluteFile().getParentFile());
    		return null;
	   	}
        if(!downloadFile(hashSumMd5 + (forceZip ? ZIP_EXTENSION : ""), fPart)) {
        	Log.wtf(TAG, "download failed "  +fPart.getAbsoluteFile().getParentFile());
        	return null;
        }

        // Zip archives get no hash check here; success means at least one file was extracted, and
        // the archive is deleted in both cases.
        if(forceZip) {
	        List<String> uFiles = unpackZip(fPart);
	     
	        if(uFiles == null || uFiles.isEmpty()) {
		        fPart.delete();
	        	
	        	return null;
	        }
	        fPart.delete();
	        
	        return uFiles;
        }
        
        // Only a plain file whose hash matches is renamed to the bare hash; a mismatch deletes it,
        // so a later call starts over.
        if (checkHash(fPart, hashSumMd5)) {
        	fPart.renameTo(new File(Config.STORAGE_ROOT + hashSumMd5));
        	List<String> tmp = new ArrayList<String>();
        	tmp.add(hashSumMd5);
        	return tmp;
        }
        
        fPart.delete();
        
        return null;
	}
	
	/**
	 * If hashing throws, nHash stays empty and matches nothing, unless the expected hash equals
	 * Config.fakeIndexHash, which passes without any comparison. Case is ignored, so "ABC" matches
	 * "abc".
	 */
	private boolean checkHash(File fPart , String hashSumMd5) {
		String nHash = "";
		
		try {
			nHash = YF.getMD5Checksum(fPart.getAbsolutePath());
		} catch (NoSuchAlgorithmException err) {
			Log.wtf(TAG,"checking download hash failed " + err);
		} catch (IOException err) {
			Log.wtf(TAG,"checking download hash failed " + err);
		}

		if(hashSumMd5.equals(Config.fakeIndexHash) ||
			nHash.toLowerCase().equals(hashSumMd5.toLowerCase())) {
			return true;
		}

		Log.w(TAG , "hash NOT matching for downloaded file "  +fPart.getAbsolutePath() + " -- " + nHash + " - " + hashSumMd5);
		return false;
	}
	
	/**
	 * Builds the URL from the base URL, the hash path and relPath with spaces turned into %20,
	 * then streams the body into localPath, overwriting it. Each attempt reopens the file, so the
	 * next try replaces a failed partial write.
	 */
	private boolean downloadFile(String relPath , File localPath) {
		int retryCount = 0;
		
		Log.i(TAG , "try to load " + Config.getBaseUrl() + Config.baseUrlHashPath + relPath);
		while(retryCount < DEFAULT_MAX_RETRIES) {
			InputStream inputStream = null;
			OutputStream outputStream = null;
			HttpGet get = null;
			
			try {
				get= new HttpGet(Config.getBaseUrl() + Config.baseUrlHashPath + relPath.replaceAll(" ", "%20") );
				get.setParams(httpParams);
				HttpResponse getResponse =	httpClient.execute(get);
				Log.d(TAG, getResponse.getStatusLine().toString());

				HttpEntity getResponseEntity = getResponse.getEntity();

				if (getResponseEntity != null) {
					inputStream = getResponseEntity.getContent();
					// an error status's body is no file: the request is tried again
					if (getResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(getResponse.getStatusLine().toString());
					}
					outputStream = new FileOutputStream(localPath);
					byte buffer[] = new byte[16384];
					BufferedOutputStream o = new BufferedOutputStream(
							outputStream, buffer.length);
					int bytesRead = -1;
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						o.write(buffer, 0, bytesRead);
					}
					// Closing the buffered stream flushes its last bytes, and true is returned
					// only after that.
					o.close();
					
				} else {
					Log.wtf(TAG, "et1: download http entity null");
					throw new IOException("et1: download http entity null");
				}
				
				return true;
				
			} catch (IllegalStateException err) {
				Log.wtf(TAG , "et2: " + err.getMessage());
				} catch (IOException err) {
					Log.wtf(TAG , "et2: " + err.getMessage());
				} finally {
					try {
						inputStream.close();
						outputStream.close();
						get.abort();
					} catch (Exception err) {
						Log.wtf(TAG , "et3: " + err.getMessage());
		             }
	     
			}
			
			// Reached only after a caught exception, since a successful attempt has already
			// returned.
			retryCount++;
		}

		return false;
	}
	
	/**
	 * Extracts each file entry below STORAGE_ROOT, keeping the entry's relative path, and returns
	 * the names in archive order. An IOException returns null even if some files were already
	 * written. An archive with no file entries returns an empty list, which the caller treats as
	 * failure.
	 */
	private ArrayList<String> unpackZip(File fPart) {
		InputStream is;
		ZipInputStream zis = null;
		ArrayList<String> retList = new ArrayList<String>();

		try {
			String fileName;
			is = new FileInputStream(fPart);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;

			while ((ze = zis.getNextEntry()) != null) {
				fileName = ze.getName();

				if (ze.isDirectory()) {
					// a directory entry has no content; its files make their folders below
					zis.closeEntry();
					continue;
				}

				File outFile = new File(Config.STORAGE_ROOT + fileName);
				// skip entries whose names would lead outside the storage folder
				if (!outFile.getCanonicalPath().startsWith(new File(Config.STORAGE_ROOT).getCanonicalPath() + File.separator)) {
					zis.closeEntry();
					continue;
				}

				// Creates any folders the entry's path needs, because directory entries are
				// skipped above and may be missing altogether.
				outFile.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(outFile);

				// reading and writing
				try {
					while ((count = zis.read(buffer)) != -1) {
						fout.write(buffer, 0, count);
					}
				} finally {
					fout.close();
				}
				zis.closeEntry();
			
				// The raw entry name is recorded, for example "img/a.png", relative to
				// STORAGE_ROOT.
				retList.add(fileName);
			}

			zis.close();
		} catch (IOException err) {
			Log.wtf(TAG,"zip: " + err.getMessage());
			if (zis != null) try {
				zis.close();
			} catch (IOException e) {
			}
			
			return null;
		}
	
		return retList;
	}
}
