/*
 * Static helpers shared across the app, built on GlobalFunctionsLite: lazily cached typefaces from
 * assets, file and bitmap I/O under the no-media directory, string ciphers and digests, and
 * picking a like-bucket index and the bitmap for it. The static likeMode, set by loadLikeMode from
 * the "dianzan_switch" preference, steers both computeBucketIndex and getBucketBitmap, so
 * loadLikeMode has to run first for a stored mode to take effect; until then both behave as mode 0
 * and use the praise thresholds from PrivilegeManager. Bitmap lists are decoded on first use and
 * kept in static fields for the life of the process. Names stored in the files directory are
 * mapped to a path by hashing them with md5Hex, which lets getFilesDirPath, hasFileInFilesDir and
 * the two load methods find the same file for the same name.
 */
package com.bralefen;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.utils.NumberUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GlobalFunctions extends GlobalFunctionsLite{
	
	/**
	 * Sets likeMode from the stored preference: a missing or empty value gives 0, and any other
	 * text goes through NumberUtils.parseIntOr with 0 as its fallback. Modes 1 and 2 select the
	 * fixed bitmap sets; every other value uses the threshold levels.
	 */
	public static void loadLikeMode(){
		String switch_value = PreferenceManager.getString("dianzan_switch");
		if(!TextUtils.isEmpty(switch_value))
			likeMode = NumberUtils.parseIntOr(switch_value, 0);
		else
			likeMode = 0;
	}
	
	/**
	 * 8 * 1024 * 1024 = 8,388,608 bytes.
	 */
	private static final int cacheSizeLimit =  8 * 1024 * 1024;
	
	private static final String EMPTY_TEXT = "";
	
	/**
	 * These typeface fields stay null until their getter first runs, then hold the same instance
	 * for the rest of the process.
	 */
	private static Typeface extraTypeface,spareTypeface;
	
	private static Typeface cyrillicTypeface2,robotoLightTypeface;
	
	private static Typeface redpackNumberTypeface,dinBlackItalicTypeface,dinBoldItalicTypeface;
	
	/**
	 * Builds the font once and returns the cached instance afterwards. If createFromAsset throws
	 * (for example, the asset is missing), the field stays null and the next call tries again.
	 */
	public static Typeface getRedpackNumberTypeface(){
		if(redpackNumberTypeface == null){
			redpackNumberTypeface = Typeface.createFromAsset(BaseApplication.getContext().getAssets(), "fonts/redpack_number.ttf");
		}
		return redpackNumberTypeface;
	}
	
	public static Typeface getDinBlackItalicTypeface(){
		if(dinBlackItalicTypeface == null){
			dinBlackItalicTypeface = Typeface.createFromAsset(BaseApplication.getContext().getAssets(), "DIN-BlackItalic.otf");
		}
		return dinBlackItalicTypeface;
	}
	
	public static Typeface getDinBoldItalicTypeface(){
		if(dinBoldItalicTypeface == null){
			dinBoldItalicTypeface = Typeface.createFromAsset(BaseApplication.getContext().getAssets(), "DIN-BoldItalic.otf");
		}
		return dinBoldItalicTypeface;
	}
	
	/**
	 * Caches into levelNumTypeface, which this class does not declare and so inherits from
	 * GlobalFunctionsLite; whatever the superclass stores there is returned instead of loading
	 * again.
	 */
	public static Typeface getDefaultTypeface(){
		if(levelNumTypeface == null){
			levelNumTypeface = Typeface.createFromAsset(BaseApplication.getContext().getAssets(), "");
		}
		return levelNumTypeface;
	}
	

	public static Typeface getCyrillicTypeface(){
		if(cyrillicTypeface2 == null){
			cyrillicTypeface2 = Typeface.createFromAsset(BaseApplication.getContext().getAssets(), "fonts/cyrillic.ttf");
		}
		return cyrillicTypeface2;
	}
	
	public static Typeface getRobotoLightTypeface(){
		if(robotoLightTypeface == null){
			robotoLightTypeface = Typeface.createFromAsset(BaseApplication.getContext().getAssets(), "fonts/roboto_light.ttf");
		}
		return robotoLightTypeface;
	}
	
	/**
	 * Once checkModelMatch sets this true, nothing in this class sets it back, so a later call
	 * returns true even without a new match.
	 */
	private static boolean modelMatched = false;
	
	public static boolean globalFlag = false;
	
	
	/**
	 * Matches when the lowercased Build.MODEL starts with the model constant and
	 * Build.MANUFACTURER equals the manufacturer constant, ignoring case. A match is remembered in
	 * modelMatched.
	 */
	public static boolean checkModelMatch(){
		
		String model = Build.MODEL;
		String mufacturer = Build.MANUFACTURER;
		
		if(model.toLowerCase().startsWith("") && mufacturer.equalsIgnoreCase(""))
		{
			modelMatched = true;
		}
		
		return modelMatched;
	}
	
	/**
	 * Returns a fresh JPEG path under "snap/" in the no-media directory and creates that directory
	 * if needed. Only the path is made, not the file. Two calls in the same millisecond get the
	 * same name.
	 */
	public static  String getSnapFilePath( Context context )
	{
		final String dirPath = getNoMediaDir( context ) + "snap/";
		
		File dir = new File( dirPath );
		
		if ( !dir.isDirectory( ) || !dir.exists( ) )
		{
			ensureDirectory( dirPath );
		}
		
		return dirPath + System.currentTimeMillis( ) + ".jpg";
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 85, replacing any file at filePath. A null bitmap does
	 * nothing. I/O errors are printed and not reported, so callers cannot tell whether the file
	 * was written.
	 */
	public static void saveBitmapAsJpeg( Bitmap bm, String filePath )
	{
		if ( bm == null )
			return;
		try
		{
			FileOutputStream fLive = new FileOutputStream( filePath );
			bm.compress( Bitmap.CompressFormat.JPEG, 85, fLive );
			fLive.flush( );
			fLive.close( );
		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace( );
		}
		catch ( IOException e )
		{
			e.printStackTrace( );
		}
	}

	/**
	 * Returns the text after the last File.separator. With no separator, lastIndexOf gives -1, so
	 * nStart is 0 and the whole string comes back. Example: "/a/b.jpg" gives "b.jpg", and "/a/"
	 * gives "". Null gives "".
	 */
	public static String getFileName2( String sFullPath )
	{
		if ( sFullPath != null )
		{
			int nStart = sFullPath.lastIndexOf( File.separator ) + 1;
			return sFullPath.substring( nStart, sFullPath.length( ) );
		}
		return "";
	}
	
	/**
	 * Copies the file in 1444-byte chunks and overwrites sNewPath. Returns false when the source
	 * does not exist or when any exception is thrown, so a false result can also follow a partly
	 * written target.
	 */
	public static boolean copyFile( String sOldPath , String sNewPath )
	{
		try
		{
			 if ( ( new File( sOldPath ) ).exists( ) )
			 {
				 InputStream inStream = new FileInputStream( sOldPath ); //读入原文件
				 FileOutputStream fs = new FileOutputStream( sNewPath );
				 byte[] buffer = new byte[ 1444 ];
				 int len;
				 while ( ( len = inStream.read( buffer ) ) != -1 )
				 {
					 fs.write( buffer , 0 , len );
				 }
				 inStream.close( );
				 return true;
			 }
			 return false;

		}
		catch( Exception e )
		{
			e.printStackTrace( );
			return false;
		}
	}
	
	
	/**
	 * RC4-style stream cipher over chars. x1 starts as the identity permutation of 0..255 and is
	 * shuffled using the key bytes in x2. Then each char is XORed with the next keystream value.
	 * Because the keystream depends only on the key, running the output through again with the
	 * same key gives back the input.
	 */
	static public String decryptRc4( String sMessage , String key )
	{
		int  i,   j,   t,   x;     
		int[] x1;
		byte[] x2;
		String s = "";
		
		x1 = new int[256];
		x2 = new byte[256];
		
		for( i = 0 ; i < 256 ; ++i )
		{
			x1[ i ] = i;
		}
		
		// The key repeats to fill 256 slots: a 5-char key fills slots 0..4, 5..9, and so on. Each
		// char is cast to byte, so only its low 8 bits count, and values above 127 come out
		// negative.
		for( i = 0 ; i  < 256 ; ++i , i = (short) i)
		{
			x2[ i ] = (byte) key.charAt( i % key.length( ) );
		}
		
		// Key schedule: j walks the table driven by the key bytes, and each step swaps x1[i] with
		// x1[j].
		for( j = 0 , i = 0 ; i < 255 ; ++i )
		{
			j   =   ( j   +   x1[ i ]   +   x2[ i ] )   %   256;     
			t   =   x1[ i ];     
			x1[ i ]   =   x1[ j ];     
			x1[ j ]   =   t;
		}
		
		char[] cc = sMessage.toCharArray( );
		char [] cret = new char[ cc.length ];
		int a = 0 , b = 0;
		// Keystream generation: a and b step through the permutation and swap entries each round.
		// The value picked out of x1 is at most 255, so the XOR changes only the low byte of each
		// char.
		for( int c = 0 ; c < cc.length ; ++c , c = (short)c )
		{
			a   =   ( a   +   1 )   %   256;     
			b   =   ( b   +   x1[ a ] )   %   256;     
			t   =   x1[ a ];     
			x1[ a ]   =   x1[ b ];     
			x1[ b ]   =   t;     
			x    =   x1[ ( x1[ a ]   +   x1[ b ]   %   256 )   %   256 ];     
			cret[c]   =   (char) (cc[ c ]   ^   x);
		}
		
		s = new String( cret );     

		return s;
	}
	
	// 加密
	public static String encryptDes( String sMessage , String sKey )
	{
		String sEncrypt = "";
		
		try
		{
			DESKeySpec destKeySpec = new DESKeySpec( sKey.getBytes( ) );
			
			SecretKeyFactory keyFactoru = SecretKeyFactory.getInstance( "DES" );
			
			SecretKey key = keyFactoru.generateSecret( destKeySpec );
			
			Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
			
			IvParameterSpec iv = new IvParameterSpec( sKey.getBytes( ) );
			
			cipher.init( Cipher.ENCRYPT_MODE , key , iv );
			
			byte[] cipherText = cipher.doFinal( sMessage.getBytes( ) );
			
			// Base64.DEFAULT wraps long output and adds a trailing newline, so the result can
			// contain "\n"; stripNewlines removes those.
			sEncrypt = new String( Base64.encode( cipherText , Base64.DEFAULT ) );
		}
		catch ( Exception e )
		{
			return sEncrypt;
		}
		
		return sEncrypt;
	}
	
	/**
	 * Replaces the file's contents with data. Any Throwable, including a null array or a missing
	 * parent directory, gives false instead of propagating.
	 */
	public static boolean writeBytesToFile( byte[] data , String filePath )
	{
		try
		{
			FileOutputStream fOut = new FileOutputStream( filePath );
			fOut.write( data , 0 , data.length );
			fOut.flush( );
			fOut.close( );
			return true;
		}
		catch ( Throwable e )
		{
			
			return false;
		}
	}
	
	/**
	 * Shared mode flag that computeBucketIndex and getBucketBitmap read; it starts at 0 until
	 * loadLikeMode runs.
	 */
	private static int likeMode = 0;
	
	/**
	 * Picks an index into the bitmap list that getBucketBitmap will choose for the same mode and
	 * number. The base value is mLiveId1 plus strInt12 parsed as a long. The modulus equals the
	 * size of the matching list: 16 and 15 for modes 1 and 2, and 9, 3, 6, 3, 3, 1 across the
	 * threshold bands. Example: mLiveId1 = 100 and strInt12 = "23" give 123. Mode 1 gives 123 % 16
	 * = 11, and the lowest band gives 123 % 9 = 6.
	 */
	public static int computeBucketIndex(long mUserId, long mLiveId1, String strInt12 ){

		
		try{
			// An empty or null strInt12 passes this test when mLiveId1 is nonzero, but then
			// Long.valueOf throws NumberFormatException, and the catch returns 0.
			if(!TextUtils.isEmpty(strInt12) || mLiveId1 != 0){
				
			Long liveidnum = (long) 0;
			liveidnum = Long.valueOf(mLiveId1+Long.valueOf(strInt12));
			if(likeMode == 1){
				
				// Math.abs folds negative sums into range: -7 % 16 is -7, so the result is 7.
				int add = (int) (liveidnum%16);
				return Math.abs(add);
			}
			
			if(likeMode == 2){
				
				int add = (int) (liveidnum%15);	
				return Math.abs(add);
			}
			// The first argument is compared against the thresholds here. Callers have to pass the
			// same number that getBucketBitmap gets as praisenumber, or the index may come from a
			// different band than the bitmap list. A null list or one with fewer than 5 thresholds
			// falls through to 0.
			List<Integer> levels = PrivilegeManager.getInstance().getPraiseLevel2();
			if(levels != null && levels.size() >= 5){
				if(mUserId < levels.get(0)){
					
	 				int add = (int) (liveidnum%9);

					return Math.abs(add);
				}else if(mUserId >= levels.get(0) && mUserId < levels.get(1)){

					int add = (int) (liveidnum%3);
					return Math.abs(add);
				}else if(mUserId >= levels.get(1) && mUserId < levels.get(2)){
					
					// 6 here matches the six entries of level3Bitmaps, which getBucketBitmap uses
					// for this band.
					int add = (int) (liveidnum%6);
					return Math.abs(add);	
				}else if(mUserId >= levels.get(2) && mUserId < levels.get(3)){
					
					// In getBucketBitmap this band maps to level5Bitmaps, which holds 3 entries.
					int add = (int) (liveidnum%3);
					return Math.abs(add);	
				}else if(mUserId >= levels.get(3) && mUserId < levels.get(4)){
					
					int add = (int) (liveidnum%3);
					return Math.abs(add);	
				}else if(mUserId >= levels.get(4)){
					
					// Any long % 1 is 0, so the top band always yields index 0, matching the
					// single bitmap in level6Bitmaps.
					int add = (int) (liveidnum%1);
					return Math.abs(add);	
				}
			}
			
			}
			
			return 0;
		}catch(Exception e){
			return 0;
		}
		
	}
	
	/**
	 * Hashes the UTF-8 bytes of message and returns lowercase hex, two digits per byte.
	 * Integer.toHexString drops the leading zero, so a 0x0A byte gives "a" and the branch pads it
	 * to "0a". Any exception, including a null message, returns "".
	 */
	public static String md5Hex (String message) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("");
	        md.reset();
	        md.update(message.getBytes("UTF-8"));

	        byte[] digest = md.digest();

	        StringBuffer hexstr = new StringBuffer();

	        for (int i = 0; i < digest.length; i ++) {
	            if (Integer.toHexString( 0xFF & digest[i]).length() == 1) {
	                hexstr.append("0").append(Integer.toHexString(0xFF & digest[i]));
	            } else {
	                hexstr.append(Integer.toHexString(0xFF & digest[i]));
	            }
	        }
	        return hexstr.toString();
	    } catch (Exception e) {
	    }
	    return "";
	}
	
	/**
	 * Copies in 5 KB chunks until read returns -1. Neither stream is closed here; the caller owns
	 * both. Exceptions are swallowed, so a copy that stops partway gives no signal.
	 */
	public static void copyStream(InputStream input, OutputStream output)
	{
	try {
	byte[] buffer = new byte[5*1024];
	
	int bytesRead = 0;
	while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1)
	{
	output.write(buffer, 0, bytesRead);
	}
	
	} catch (Exception e) {
	}
	}

	/**
	 * Decodes the file at full size as ARGB_8888. A null path, a path of at most one char or a
	 * missing file gives null, and so does any Throwable, out-of-memory errors included.
	 * inPurgeable and inInputShareable are ignored by the platform from Lollipop onward.
	 */
	public static Bitmap loadBitmapFile(Context context , String filePath )
	{
		if ( filePath == null || filePath.length( ) <= 1)
		{
			return null;
		}

		File fBitmap = new File( filePath );
		if ( !fBitmap.exists( ) )
		{
			return null;
		}

		Bitmap imgBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options( );
		
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;

		try
		{
			BufferedInputStream is = new BufferedInputStream( new FileInputStream( fBitmap ) );
			imgBitmap = BitmapFactory.decodeStream( is , null , options );
			
		}
		catch ( Throwable e )
		{
			imgBitmap = null;
		}


		return imgBitmap;
	}

	/**
	 * Two-pass decode: the first pass fills only outWidth/outHeight, and the second decodes with a
	 * sample size chosen so the longer side lands near height. Example: 4000x3000 with height 1000
	 * gives 4000 / 1000 = 4. For 3000x2000 it gives 3, and BitmapFactory rounds that down to a
	 * power of two, 2. Square images match neither branch and decode at full size. An unreadable
	 * file leaves outWidth at -1, so scale stays 1 and the second decode returns null.
	 */
	private static Bitmap decodeSampledBitmap( String path, float height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile( path , options);
		
		//Calculate inSampleSize
		options.inJustDecodeBounds = false;
		int width = options.outWidth;
		int height2 = options.outHeight;
		int scale = 1;
		if(width > height2 && width > height) {
			scale = (int) (options.outWidth / height);
		} else if (width < height2 && height2 > height){
			scale = (int) (options.outHeight / height);
		}
		if (scale <= 0) {
			scale = 1;
		}
		options.inSampleSize = scale ;
		return BitmapFactory.decodeFile(path, options);
		
	}

	
	/**
	 * The bitmap lives at noMediaDir/files/<md5Hex(filename)>. Calling this creates the directory
	 * as a side effect, even when no file is found.
	 */
	public static Bitmap loadBitmapFromFilesDir(Context context , String filename )
	{
		String fileName = null;
		
		if(TextUtils.isEmpty(filename)){
			return null;
		}else {
			filename.toLowerCase();
			filename.trim();
			fileName = filename;
		}
		String dirPath = getNoMediaDir( context ) + "files" + File.separator;
		
		ensureDirectory( dirPath );
		
		// The name goes into md5Hex exactly as passed, so "A.png" and "a.png", or names that
		// differ only by spaces, map to different files.
		String filePath = dirPath + GlobalFunctions.md5Hex(fileName);

		return loadBitmapFile( context, filePath );
	}
	
	/**
	 * Uses the same hashed path as loadBitmapFromFilesDir but decodes through decodeSampledBitmap,
	 * so the longer side is reduced toward height.
	 */
	public static Bitmap loadScaledBitmapFromFilesDir(Context context , String filename , float height)
	{
		String fileName = null;
		
		if(TextUtils.isEmpty(filename)){
			
			return null;
		}else {
			filename.toLowerCase();
			filename.trim();
			fileName = filename;
		}
		String dirPath = getNoMediaDir( context ) + "files" + File.separator;
		
		ensureDirectory( dirPath );
		
		String filePath = dirPath + GlobalFunctions.md5Hex(fileName);

		return decodeSampledBitmap( filePath , height);
	}
	
	/**
	 * A pure existence test on the hashed path. It still creates the files directory when that
	 * directory is missing.
	 */
	public static boolean hasFileInFilesDir(Context context, String filename)
	{
		String fileName = null;
		
		if(TextUtils.isEmpty(filename)){
			return false;
		}else {
			filename.toLowerCase();
			filename.trim();
			fileName = filename;
		}
		String dirPath = getNoMediaDir(context) + "files" + File.separator;
		
		ensureDirectory(dirPath);
		
		String filePath = dirPath + GlobalFunctions.md5Hex(fileName);

		File fBitmap = new File(filePath);
		if (fBitmap.exists())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns where a name would be stored, whether or not the file exists, so callers can write
	 * to it. An empty or null name returns null.
	 */
	public static String getFilesDirPath(Context context, String filename){
		String fileName = null;
		
		if(TextUtils.isEmpty(filename)){

			return null;
		}else {
			filename.toLowerCase();
			filename.trim();
			fileName = filename;
		}
		String dirPath = getNoMediaDir( context ) + "files" + File.separator;
		
		ensureDirectory( dirPath );
		
		String filePath = dirPath + GlobalFunctions.md5Hex(fileName);

		return filePath;
	}

	/** The app's cache folder, on external storage where it can be had, ending with a separator. */
	public static String getCacheRootPath(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// The trailing separator lets callers append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * Values are SoftReferences, so the garbage collector may clear a cached bitmap under memory
	 * pressure and leave get() returning null.
	 */
	private static HashMap<Integer, SoftReference<Bitmap>> bitmapCache = new HashMap<Integer, SoftReference<Bitmap>>( );
	/**
	 * Filled once by readChannelName from an asset; it stays "" while that read has not succeeded.
	 */
	public static String channelName = "";

	/**
	 * All six level lists are filled together by loadLevelBitmaps. getBucketBitmap uses
	 * level5Bitmaps for the third threshold band and level4Bitmaps for the fourth.
	 */
	private static ArrayList<Bitmap> level1Bitmaps = new ArrayList<Bitmap>();
	private static ArrayList<Bitmap> level2Bitmaps = new ArrayList<Bitmap>();
	private static ArrayList<Bitmap> level3Bitmaps = new ArrayList<Bitmap>();
	private static ArrayList<Bitmap> level4Bitmaps = new ArrayList<Bitmap>();
	private static ArrayList<Bitmap> level5Bitmaps = new ArrayList<Bitmap>();
	private static ArrayList<Bitmap> level6Bitmaps = new ArrayList<Bitmap>();
	
	/**
	 * Filled by loadModeOneBitmaps (16 entries) and loadModeTwoBitmaps (15 entries) the first time
	 * getBucketBitmap needs them in mode 1 or 2.
	 */
	private static ArrayList<Bitmap> modeOneBitmaps = new ArrayList<Bitmap>();
	private static ArrayList<Bitmap> modeTwoBitmaps = new ArrayList<Bitmap>();
	
	/**
	 * Returns the bitmap for the current likeMode and praise band at position index. An index at
	 * or beyond the list size falls back to entry 0, while a negative index makes get throw. The
	 * lists are decoded only when empty, because each loader appends and a second call would
	 * double a list.
	 */
	public static Bitmap getBucketBitmap(long praisenumber, int index){
		
		if(likeMode == 1){
			if(modeOneBitmaps == null || modeOneBitmaps.size() == 0){
				loadModeOneBitmaps();
			}
			if(index < modeOneBitmaps.size()){
				return modeOneBitmaps.get(index);
			}else{
				return modeOneBitmaps.get(0);
			}
		}
		
		if(likeMode == 2){
			if(modeTwoBitmaps == null || modeTwoBitmaps.size() == 0){
				
				loadModeTwoBitmaps();
			}
			if(index < modeTwoBitmaps.size()){
				return modeTwoBitmaps.get(index);
			}else{
				return modeTwoBitmaps.get(0);
			}
		}
		
		// Thresholds are read in ascending order: below levels[0] uses level1, then level2,
		// level3, level5 and level4 for the following ranges, and level6 from levels[4] upward.
		List<Integer> levels = PrivilegeManager.getInstance().getPraiseLevel2();
		if(levels != null && levels.size() >= 5){
			if(praisenumber < levels.get(0)){
				if(level1Bitmaps == null || level1Bitmaps.size() == 0){
					// loadLevelBitmaps refills all six lists at once. Since they are always filled
					// together, one empty list means all of them are empty.
					loadLevelBitmaps();
				}
				if(index < level1Bitmaps.size()){
					return level1Bitmaps.get(index);
				}else{
					return level1Bitmaps.get(0);
				}
			}else if(praisenumber >= levels.get(0) && praisenumber < levels.get(1)){
				if(level2Bitmaps == null || level2Bitmaps.size() == 0){
					loadLevelBitmaps();
				}
				if(index < level2Bitmaps.size()){
					return level2Bitmaps.get(index);
				}else{
					return level2Bitmaps.get(0);
				}
			}else if(praisenumber >= levels.get(1) && praisenumber < levels.get(2)){
				if(level3Bitmaps == null || level3Bitmaps.size() == 0){
					loadLevelBitmaps();
				}
				if(index < level3Bitmaps.size()){
					return level3Bitmaps.get(index);
				}else{
					return level3Bitmaps.get(0);
				}
			}else if(praisenumber >= levels.get(2) && praisenumber < levels.get(3)){
				if(level5Bitmaps == null || level5Bitmaps.size() == 0){
					loadLevelBitmaps();
				}
				if(index < level5Bitmaps.size()){
					return level5Bitmaps.get(index);
				}else{
					return level5Bitmaps.get(0);
				}
			}else if(praisenumber >= levels.get(3) && praisenumber < levels.get(4)){
				if(level4Bitmaps == null || level4Bitmaps.size() == 0){
					loadLevelBitmaps();
				}
				if(index < level4Bitmaps.size()){
					return level4Bitmaps.get(index);
				}else{
					return level4Bitmaps.get(0);
				}
			}else if(praisenumber >= levels.get(4)){
				if(level6Bitmaps == null || level6Bitmaps.size() == 0){
					loadLevelBitmaps();
				}
				if(index < level6Bitmaps.size()){
					return level6Bitmaps.get(index);
				}else{
					return level6Bitmaps.get(0);
				}
			}
		}
		// Reached when the thresholds are null or fewer than 5. The lowest-band list is used, and
		// computeBucketIndex returns 0 in that case.
		if(level1Bitmaps == null || level1Bitmaps.size() == 0){
			loadLevelBitmaps();
		}
		if(index < level1Bitmaps.size()){
			return level1Bitmaps.get(index);
		}else{
			return level1Bitmaps.get(0);
		}
	}
	
	/**
	 * The order of these 16 decodes fixes which picture each index 0..15 from computeBucketIndex's
	 * mode-1 result shows. Each call appends, so calling it outside getBucketBitmap's empty check
	 * duplicates the set.
	 */
	public static void loadModeOneBitmaps(){
		Bitmap bitmap1 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tw);
		Bitmap bitmap2 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tx);
		Bitmap bitmap3 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.ty);
		Bitmap bitmap4 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tz);
		Bitmap bitmap5 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tA);
		Bitmap bitmap6 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tB);
		Bitmap bitmap7 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tC);
		Bitmap bitmap8 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tD);
		Bitmap bitmap9 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tE);
		Bitmap bitmap10 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tF);
		Bitmap bitmap11 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tG);
		Bitmap bitmap12 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tH);
		Bitmap bitmap13 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tI);
		Bitmap bitmap14 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tJ);
		Bitmap bitmap15 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tK);
		Bitmap bitmap16 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tL);
		modeOneBitmaps.add(bitmap1);
		modeOneBitmaps.add(bitmap2);
		modeOneBitmaps.add(bitmap3);
		modeOneBitmaps.add(bitmap4);
		modeOneBitmaps.add(bitmap5);
		modeOneBitmaps.add(bitmap6);
		modeOneBitmaps.add(bitmap7);
		modeOneBitmaps.add(bitmap8);
		modeOneBitmaps.add(bitmap9);
		modeOneBitmaps.add(bitmap10);
		modeOneBitmaps.add(bitmap11);
		modeOneBitmaps.add(bitmap12);
		modeOneBitmaps.add(bitmap13);
		modeOneBitmaps.add(bitmap14);
		modeOneBitmaps.add(bitmap15);
		modeOneBitmaps.add(bitmap16);
	}
	
	/**
	 * 15 entries, matching the % 15 that computeBucketIndex uses in mode 2. Order fixes the
	 * index-to-picture mapping.
	 */
	public static void loadModeTwoBitmaps(){
		Bitmap bitmap1 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.ub);
		Bitmap bitmap2 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.uc);
		Bitmap bitmap3 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.ud);
		Bitmap bitmap4 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.ue);
		Bitmap bitmap5 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.uf);
		Bitmap bitmap6 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.ug);
		Bitmap bitmap7 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.uh);
		Bitmap bitmap8 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.ui);
		Bitmap bitmap9 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.uj);
		Bitmap bitmap10 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.uk);
		Bitmap bitmap11 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.ul);
		Bitmap bitmap12 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.um);
		Bitmap bitmap13 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.un);
		Bitmap bitmap14 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.uo);
		Bitmap bitmap15 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.up);

		modeTwoBitmaps.add(bitmap1);
		modeTwoBitmaps.add(bitmap2);
		modeTwoBitmaps.add(bitmap3);
		modeTwoBitmaps.add(bitmap4);
		modeTwoBitmaps.add(bitmap5);
		modeTwoBitmaps.add(bitmap6);
		modeTwoBitmaps.add(bitmap7);
		modeTwoBitmaps.add(bitmap8);
		modeTwoBitmaps.add(bitmap9);
		modeTwoBitmaps.add(bitmap10);
		modeTwoBitmaps.add(bitmap11);
		modeTwoBitmaps.add(bitmap12);
		modeTwoBitmaps.add(bitmap13);
		modeTwoBitmaps.add(bitmap14);
		modeTwoBitmaps.add(bitmap15);
	}
	
	/**
	 * level1Bitmaps gets 9 entries that cycle three drawables three times, and level3Bitmaps gets
	 * 6 that cycle three twice. The other lists get 3, 3, 3 and 1. Every decodeResource call makes
	 * its own Bitmap, so a repeated drawable costs memory each time it appears.
	 */
	public static void loadLevelBitmaps(){
		Bitmap bitmap1 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tW);
		Bitmap bitmap2 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tX);
		Bitmap bitmap3 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tY);
		Bitmap bitmap4 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tW);
		Bitmap bitmap5 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tX);
		Bitmap bitmap6 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tY);
		Bitmap bitmap7 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tW);
		Bitmap bitmap8 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tX);
		Bitmap bitmap9 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tY);
		level1Bitmaps.add(bitmap1);
		level1Bitmaps.add(bitmap2);
		level1Bitmaps.add(bitmap3);
		level1Bitmaps.add(bitmap4);
		level1Bitmaps.add(bitmap5);
		level1Bitmaps.add(bitmap6);
		level1Bitmaps.add(bitmap7);
		level1Bitmaps.add(bitmap8);
		level1Bitmaps.add(bitmap9);
		
		Bitmap bitmap10 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tT);
		Bitmap bitmap11 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tU);
		Bitmap bitmap12 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tV);
		level2Bitmaps.add(bitmap10);
		level2Bitmaps.add(bitmap11);
		level2Bitmaps.add(bitmap12);
		
		Bitmap bitmap13 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tR);
		Bitmap bitmap14 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tQ);
		Bitmap bitmap15 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tS);
		Bitmap bitmap16 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tR);
		Bitmap bitmap17 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tQ);
		Bitmap bitmap18 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tS);
		level3Bitmaps.add(bitmap13);
		level3Bitmaps.add(bitmap14);
		level3Bitmaps.add(bitmap15);
		level3Bitmaps.add(bitmap16);
		level3Bitmaps.add(bitmap17);
		level3Bitmaps.add(bitmap18);
		
		Bitmap bitmap19 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tP);
		Bitmap bitmap20 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tN);
		Bitmap bitmap21 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tM);
		level4Bitmaps.add(bitmap19);
		level4Bitmaps.add(bitmap20);
		level4Bitmaps.add(bitmap21);
		
		Bitmap bitmap22 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tt);
		Bitmap bitmap23 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tu);
		Bitmap bitmap24 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tv);
		level5Bitmaps.add(bitmap22);
		level5Bitmaps.add(bitmap23);
		level5Bitmaps.add(bitmap24);
		
		Bitmap bitmap25 = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.tO);
		level6Bitmaps.add(bitmap25);
		
	}
					
	/**
	 * Decodes the stream as ARGB_8888 and closes it after a successful decode. A null stream,
	 * undecodable data or any Throwable gives null.
	 */
	public static  Bitmap decodeBitmapStream( Context context , InputStream is )
	{
		if ( is == null )
			return null;

		Bitmap imgBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options( );
		
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;

		try
		{
			
			imgBitmap = BitmapFactory.decodeStream( is , null , options );
		
			is.close( );
		}
		catch ( Throwable e )
		{
			imgBitmap = null;
		}

		return imgBitmap;
	}
	
	/**
	 * Decodes a new Bitmap on every call; nothing is cached, unlike the typefaces and bucket
	 * lists.
	 */
	public static Bitmap getPlaceholderBitmap()
	{
		return BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.le);
	}
	

	/**
	 * Also decodes a fresh Bitmap per call.
	 */
	public static Bitmap getDefaultPictureBitmap( )
	{
		return BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.Gp);
	}
	
	/**
	 * Removes only "\n"; a "\r" from CRLF text stays. Null or empty input returns "".
	 */
	public static String stripNewlines( String s )
	{
		if ( TextUtils.isEmpty( s ) )
		{
			return "";
		}
		return s.replace( "\n" , "" );
	}

	/**
	 * Sorts the directory's entries oldest first by lastModified and deletes the older half,
	 * rounded down. Example: 7 files delete 3, and 1 file deletes none. Failed deletions, such as
	 * non-empty subdirectories, are ignored. The result is always true, including for an empty or
	 * unlistable directory.
	 */
	private static boolean trimOldFiles( File dir )
	{
		File[] files = dir.listFiles( );
		if ( files == null || files.length == 0 )
		{
			return true;
		}

		Arrays.sort( files , new Comparator( )
		{
			public int compare( Object o1 , Object o2 )
			{
				return compareByModified( ( File ) o1 , ( File ) o2 );
			}

			// Ascending order by modification time: the older file sorts first.
			public int compareByModified( File f1 , File f2 )
			{
				if ( f1.lastModified( ) > f2.lastModified( ) )
				{
					return 1;
				}
				else if ( f1.lastModified( ) == f2.lastModified( ) )
				{
					return 0;
				}
				else
				{
					return -1;
				}
			}
		} );

		int count = files.length / 2;
		for ( int i = 0; i < count; i++ )
		{
			if ( files[ i ].exists( ) )
			{
				files[ i ].delete( );
			}
		}

		return true;
	}
	
	/**
	 * Recursively adds up file lengths; directory entries themselves add nothing. If dir or any
	 * subdirectory cannot be listed, listFiles returns null and reading flist.length throws
	 * NullPointerException to the caller.
	 */
	public static long getDirectorySize(File dir) throws Exception {
		long size = 0;
		File[] flist = dir.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getDirectorySize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}
	
	/**
	 * Reads the first line of a bundled asset, trimmed, and caches it in channelName. On failure,
	 * including an empty asset where readLine returns null and trim throws, the field stays "" and
	 * the next call tries again.
	 */
	public static String readChannelName( Context context )
	{
		if ( TextUtils.isEmpty( channelName ) )
		{
			AssetManager assetManager = context.getAssets( );
			DataInputStream in = null;
			try
			{
				in = new DataInputStream( assetManager.open( "" ) );
				channelName = in.readLine( ).trim( );
			}
			catch ( Exception e )
			{
			}
			finally
			{
				try
				{
					if ( in != null )
						in.close( );
				}
				catch ( Exception e )
				{
				}
			}
		}
		return channelName;
	}
	
	/**
	 * Streams the file through the digest in 2 KB chunks and hex-encodes the result with
	 * toHexString. Any failure returns null, and the input stream is closed in finally on both
	 * paths.
	 */
	public static String md5OfFile(File file) {
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[2048];
		try {
			digest = MessageDigest.getInstance("");
			in = new FileInputStream(file);
			int len = 0;
			long start = System.currentTimeMillis();
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			String md5 = toHexString(digest.digest());
			
			return md5;
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// Hex-encodes the first 16 bytes of the digest
	private static String toHexString(byte[] b) {
	      char[] c = "".toCharArray();
	      // 16 bytes at two chars each make 32 chars. A digest shorter than 16 bytes makes b[i]
	      // throw, and a longer one is cut off.
	      char[] buf = new char[32];
	      int index = 0;
	      for (int i = 0; i < 16; i++) {
	          byte bit = b[i];
	          // The byte is sign-extended to int before the shift, and the & 0xf keeps only the
	          // high nibble: (byte)0xAB is -85, which is 0xFFFFFFAB; >>> 4 gives 0x0FFFFFFA, and &
	          // 0xf gives 0xA as the index into c.
	          buf[index++] = c[bit >>> 4 & 0xf];
	          buf[index++] = c[bit & 0xf];
	      }
	      return new String(buf);
}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default locale and time zone and returns epoch
	 * milliseconds. Text that does not parse gives 0 after printing the stack trace. A null
	 * argument is not caught.
	 */
	public static long parseDateTimeToMillis( String formatString)
	{
		SimpleDateFormat sdf;
		long timeMillis = 0;
		sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		try
		{
			timeMillis = sdf.parse( formatString ).getTime( );
		}
		catch ( ParseException e )
		{
			e.printStackTrace( );
		}
		return timeMillis;
	}
	
	/**
	 * One shared instance, loaded on first call to getLoadingAnimation.
	 */
	private static AnimationDrawable loadingAnimation;;
	
	/**
	 * Every caller gets the same AnimationDrawable, so its current frame, running state and single
	 * callback are shared by all views that display it.
	 */
	public static AnimationDrawable getLoadingAnimation(){
		if(loadingAnimation == null){
			loadingAnimation = (AnimationDrawable)BaseApplication.getContext().getResources().getDrawable(R.drawable.uq);
		}
		return loadingAnimation;
	}

	public static Typeface getBoldTypeface() {
		return Typeface.DEFAULT_BOLD;
	}

	public static Typeface getItalicTypeface() {
		return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
	}

	/** The font of the feed and gift counts. */
	public static Typeface getNumberTypeface() {
		// getTypeface is not declared in this class, so this call goes to the inherited
		// GlobalFunctionsLite method, with the application context from AppEnvLite.
		return getTypeface(AppEnvLite.getAppContext());
	}

}
