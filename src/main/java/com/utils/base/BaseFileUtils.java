/*
 * Static helpers that read from an AssetManager: copying an asset to a file path, decoding an
 * asset as a Bitmap, and reading an asset's lines into a list. Failures are printed and turned
 * into a false result, a null bitmap or a short list instead of being thrown. Each helper that
 * opens a stream closes it through closeQuietly.
 */
package com.utils.base;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class BaseFileUtils
{
	/**
	 * Throwing here blocks instances, even ones made through reflection; only the static methods
	 * are meant to be used.
	 */
	private BaseFileUtils()
	{
		throw new AssertionError();
	}
	
	 public static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath)
	 {
        InputStream in = null;
        OutputStream out = null;
        try 
        {
            in = assetManager.open(fromAssetPath);
            // createNewFile leaves an existing file alone and FileOutputStream then truncates it;
            // a missing parent directory raises an exception and the method returns false.
            new File(toPath).createNewFile();
            out = new FileOutputStream(toPath);
            copyFile(in, out);
            // After these explicit closes, the finally block closes both streams again; on an
            // exception it is the only place they get closed.
            in.close();
            out.flush();
            out.close();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeQuietly(in);
            closeQuietly(out);
        }
        
        return false;
    }
	 
	 public static void copyFile(InputStream in, OutputStream out) throws IOException
	 {
	        // Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so
	        // the caller keeps ownership of both.
	        byte[] buffer = new byte[1024];
	        int read;
	        while( (read = in.read(buffer))!= -1)
	        {
	            out.write(buffer, 0, read);
	        }
	 }
	 
	 public static Bitmap readBitmapFromFile(AssetManager mng,String name)
	 {
		InputStream in=null;
		Bitmap btmp=null;
		try 
		{
			in=mng.open(name);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		// If open failed, in is still null here, and decodeStream returns null for a null or
		// undecodable stream, so callers must check for null.
		btmp=BitmapFactory.decodeStream(in);
		closeQuietly(in);
		return btmp;
	 }
	 
	 public static ArrayList<String> ReadListFromFile(AssetManager mng,String name)
	 {
		 ArrayList<String> lst = new ArrayList<String>();
		 BufferedReader reader = null;
		 try 
		 {
			 // Decodes with the platform default charset; a read error partway through keeps the
			 // lines already added, and a missing asset yields an empty list.
			 reader = new BufferedReader(new InputStreamReader(mng.open(name))); 
			    String line = ""; 
			    while ((line = reader.readLine()) != null)
			    {
			        lst.add(line);
			    }
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			closeQuietly(reader);
		}
		 return lst;
	}
	 
	 /**
	  * Null is accepted so that finally blocks can call this whether or not the stream was ever
	  * opened.
	  */
	 private static void closeQuietly(Closeable c)
	 {
		 if (c == null)
		 {
			 return;
		 }
		 try
		 {
			 c.close();
		 }
		 catch (IOException e)
		 {
			 e.printStackTrace();
		 }
	 }
	 
}
