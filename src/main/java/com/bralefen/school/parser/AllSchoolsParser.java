/*
 * Loads school names from a raw text resource, where names are separated by commas, into
 * SchoolBean objects. loadSchools returns an empty list for a non-positive index. Otherwise it
 * reads the whole resource through readSchoolNames and readStream, strips newlines from each piece
 * and drops empty ones. splitNames separately turns a string into its non-empty comma-separated
 * pieces.
 */
package com.bralefen.school.parser;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.school.bean.SchoolBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AllSchoolsParser {

	public static List<SchoolBean> loadSchools(Context context, int index) {
		List<SchoolBean> list = new ArrayList<SchoolBean>();
		// A non-positive index returns an empty list without opening the resource.
		if (index <= 0) {
			return list;
		}
		String[] names = readSchoolNames(context, index);
		if (names == null || names.length == 0) {
			return list;
		}
		String name = "";
		for (int i = 0; i < names.length; i++) {
			name = names[i];
			if (!TextUtils.isEmpty(name)) {
				// readStream adds "\n" after each line, so a file "A,B" with one line yields
				// pieces "A" and "B\n", and the second is cleaned here to "B".
				name = name.replace("\n", "");
			}
			// A piece that was only a newline is empty by now and is skipped.
			if (!TextUtils.isEmpty(name)) {
				SchoolBean bean = new SchoolBean();
				bean.setName(name);
				list.add(bean);
			}
		}
		return list;
	}

	private static String[] readSchoolNames(Context context, int indexed) {
		String[] result = new String[] {};
		InputStream stream = context.getResources().openRawResource(
				R.raw.schools);
		String str = readStream(stream);
		if (str != null) {
			result = str.split(",");
		}
		return result;
	}

	private static String readStream(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so a newline is appended to keep line breaks
				// for loadSchools to strip.
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed even if reading fails; any text read before the failure is
			// still returned.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	public static List<String> splitNames(String str) {
		List<String> out = new ArrayList<String>();
		if (TextUtils.isEmpty(str)) {
			return out;
		}
		// Replaces the two-character text backslash-n, not a real newline, so escaped line breaks
		// also act as separators.
		str = str.replace("\\n", ",");
		String[] arr = str.split(",");
		String temp = "";
		for (int i = 0; i < arr.length; i++) {
			temp = arr[i];
			if (!TextUtils.isEmpty(temp)) {
				out.add(temp);
			}
		}
		return out;
	}

}
