/*
 * Classifies a numeric id as lucky: values in a lower fixed range always pass, and values in a
 * higher range pass only if their digits show none of the repeat patterns and a checksum of their
 * decimal digits, hashed with MD5, has '3' at hex index 3 and '6' at index 6. Every other value
 * fails. isLuckyString parses text first and returns false when parsing fails; md5Hex is public on
 * its own.
 */
package com.bralefen.user;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Robot {
	/**
	 * Both ranges are inclusive and do not overlap; values between them, below the first or above
	 * the second are never lucky.
	 */
	public static final int SAFE_RANGE_MIN = 19251976;
	public static final int SAFE_RANGE_MAX = 19999998;
	public static final int CHECK_RANGE_MIN = 110894761;
	public static final int CHECK_RANGE_MAX = 300000000;

	/**
	 * Each call prints the tested id to standard output. In the check range a repeat pattern rules
	 * the id out before the checksum is computed.
	 */
	public static boolean isLuckyNumber(long acid) {
		System.out.println("testing " + acid);
		if (acid >= SAFE_RANGE_MIN && acid <= SAFE_RANGE_MAX) {
			return true;
		}
		if (acid >= CHECK_RANGE_MIN && acid <= CHECK_RANGE_MAX) {
			if (hasRepeatPattern(acid)) {
				return false;
			}
			if (crcMatches(acid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks digits from most significant first for four patterns: at most two distinct digits,
	 * six equal digits in a row, six digits each one above the previous (123456789 matches at
	 * index 0), or three equal digits followed by three equal digits (111222333 matches at index 0
	 * although it has three distinct digits).
	 */
	private static boolean hasRepeatPattern(long acid) {
		int[] digits = toDigits(acid);
		int len = digits.length;
		Set<Integer> counter = new HashSet<Integer>();
		for (int i = 0; i < len; ++i) {
			counter.add(digits[i]);
		}
		if (counter.size() <= 2) return true;
		// Stopping at len-5 keeps i+5 inside the array, so ids shorter than six digits reach these
		// loops with no iterations.
		for (int i = 0; i < len-5; ++i) {
			int digit = digits[i];
			for (int j = i+1; j < len && digit == digits[j]; ++j) {
				if (j-i == 5) return true;
			}
		}
		for (int i = 0; i < len-5; ++i) {
			int digit = digits[i];
			for (int j = i+1; j < len; ++j){
				digit++;
				if (digit == digits[j])  {
					if (j-i == 5) return true;
				} else {
					break;
				}
			}
		}
		for (int i = 0; i < len-5; ++i) {
			if (digits[i] == digits[i+1] && digits[i+1] == digits[i+2]
					&& digits[i+3] == digits[i+4] && digits[i+4] == digits[i+5]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects digits least significant first, then reverses them, so 120 becomes [1, 2, 0]; the
	 * do-while yields [0] for 0.
	 */
	private static int[] toDigits(long acid) {
		List<Integer> list = new ArrayList<Integer>(10);
		do {
			list.add((int) (acid % 10));
			acid /= 10;
		} while (acid > 0);
		int[] digits = new int[list.size()];
		for (int j = 0; j < list.size(); ++j) {
			digits[list.size()-j-1] = list.get(j);
		}
		return digits;
	}

	/**
	 * Feeds each digit as its character code (digit plus 48) through a table-driven byte update
	 * starting from all ones, then inverts the result. The value, masked to an unsigned long, is
	 * written in decimal and MD5-hashed, and only two fixed hex indexes decide the outcome.
	 */
	private static boolean crcMatches(long acid) {
		int[] digits = toDigits(acid);
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < digits.length; ++i) {
			crc = (crc >>> 8) ^ CRC_TABLE[(crc & 255) ^ (digits[i]+48)];
		}
		crc = ~crc;
		// unsigned decimal value of the checksum
		String md5_hex = Robot.md5Hex(String.valueOf(crc & 0xFFFFFFFFL).getBytes());
		return md5_hex.charAt(3) == '3' && md5_hex.charAt(6) == '6';
	}

	/**
	 * Writes each digest byte as two lowercase hex characters, padding values below 16 with a
	 * leading 0, giving 32 characters; if the digest cannot be made it returns an empty string.
	 */
	public static String md5Hex(byte[] source)  {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();
			StringBuffer hexString = new StringBuffer("");
			for (int i = 0; i < tmp.length; i++) {  
				int j = tmp[i]; 
				if(j < 0) j+=256; 
				if(j < 16) hexString.append("0"); 
				hexString.append(Integer.toHexString(j)); 
			}
			return hexString.toString();
		} catch (Exception e) {}
		return "";
	}


	/**
	 * Lookup table for crcMatches, indexed by the low byte of the running value XORed with the
	 * input byte, always a value from 0 to 255.
	 */
	private static int[] CRC_TABLE = new int[]{0, 1253441213, 2008772079, 1024365394, 229002059, 1192474102, 2048730788, 816371737, 458004118, 1375299627, 1828191097, 641861060, 384490973, 1549738848, 1632743474, 736382607, 916008236, 2083312529, 1092763843, 194494078, 994010727, 1904908506, 1283722120, 103937333, 768981946, 1734362375, 1517213269, 282798312, 544469233, 1791364684, 1472765214, 494756771, 1832016472, 663200997, 445200311, 1346160906, 1620316435, 706867118, 388988156, 1570406977, 1988021454, 1019949683, 29729057, 1265655708, 2077788037, 829258040, 207874666, 1188435159, 1537963892, 287214025, 739252891, 1722147878, 1443707967, 481870466, 565596624, 1795403629, 1088938466, 173154143, 928812045, 2112451248, 1296149161, 133452820, 989513542, 1884240379, 951329829, 1912724120, 1326401994, 96122743, 890400622, 2141688275, 1118372481, 136117308, 603501235, 1766673422, 1413734236, 519447009, 777976312, 1693124421, 1508217879, 324037290, 237832457, 1150875572, 2039899366, 857971291, 59458114, 1228848383, 1949314989, 1048957200, 358719391, 1607754018, 1658516080, 678366413, 415749332, 1383213673, 1870444859, 633948038, 1434877565, 523468992, 574428050, 1753804079, 1478505782, 311806859, 798709977, 1697556068, 1321920747, 75437654, 963740932, 1942256569, 1131193248, 165240093, 886558287, 2120364274, 1662997329, 699051500, 346308286, 1578221571, 1857624090, 604825255, 419591669, 1404537672, 2018756039, 853949306, 266905640, 1163744917, 1979027084, 1061187633, 38724451, 1224416734, 1902659658, 1004386039, 114501029, 1281809176, 2093875969, 914095548, 192245486, 1103138899, 1780801244, 546381921, 497005363, 1462390158, 1736611223, 758606634, 272234616, 1519126213, 1207002470, 222600155, 810158217, 2063595060, 1247227437, 14864528, 1038894018, 2002369919, 1555952624, 369626445, 721853983, 1639145634, 1360771259, 464406022, 648074580, 1813326825, 475664914, 1458564271, 1809940477, 559186240, 301750617, 1531553764, 1715942582, 754108939, 118916228, 1302559289, 1890445675, 974657494, 179359695, 1074082162, 2097914400, 935222429, 717438782, 1618395523, 1568166609, 399354988, 660960373, 1842383560, 1356732826, 443279143, 831498664, 2067420949, 1177863239, 209795834, 1009378019, 1989942366, 1267896076, 19362225, 1239182447, 57250514, 1046937984, 1959984957, 1148856100, 248502681, 868305611, 2037691510, 1385233145, 405079108, 623613718, 1872652715, 1597419954, 360926991, 680385629, 1647846112, 2135245123, 904970238, 150875308, 1112265233, 1927481864, 945222837, 89679847, 1340971354, 1678366677, 784083304, 330480186, 1493648519, 1773116574, 588931619, 504689009, 1419841484, 619591223, 1851508874, 1398103000, 434152805, 692616572, 1677558721, 1592987795, 340192814, 1067622561, 1964465692, 1209650510, 44839923, 839183338, 2024871255, 1170179589, 252344504, 309795611, 1489167782, 1707898612, 796493897, 533811280, 1432661741, 1751793087, 585089794, 154897805, 1133409072, 2122375266, 875896543, 77448902, 1311258747, 1931914025, 965957012};

    public static boolean isLuckyString(String str) {
        String luckyString;
        boolean isLucky = false;
        try {
            luckyString = str;
            // Long.parseLong rejects null, empty or non-numeric text and accepts a leading sign;
            // any exception leaves isLucky false.
            long acid = Long.parseLong(luckyString);
            isLucky = isLuckyNumber(acid);
        } catch (Exception e) {

        }
        return isLucky;
    }
}
