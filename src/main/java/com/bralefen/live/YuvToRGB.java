/*
 * Converts 4:2:0 or 4:2:2 planar and semi-planar YUV frames into packed RGB ints, one per pixel.
 * Each public method walks the luma plane row by row, finds the chroma bytes for that pixel in its
 * own layout and passes the three bytes to yuvToRgb. The array length and the dimensions are not
 * checked, so a buffer shorter than the layout needs raises ArrayIndexOutOfBoundsException.
 */
package com.bralefen.live;

public class YuvToRGB {

	private static class RGB {
		public int red;
		public int green;
		public int blue;
	}

	/**
	 * 获取RGB颜色
	 * 
	 * @param y0
	 *            亮度参数
	 * @param u0
	 *            色差蓝参数
	 * @param v0
	 *            色差红参数
	 */
	private static RGB yuvToRgb(byte y0, byte u0, byte v0) {

		RGB result = new RGB();

		// & 0xff reads the signed byte as 0..255, e.g. byte -1 becomes 255; the chroma values are
		// then centred so that 128 means no color.
		double y = y0 & 0xff;
		double u = u0 & 0xff;
		double v = v0 & 0xff;
		u = u - 128;
		v = v - 128;

		// Example: y=100, u=128, v=200 gives v=72, red 201 (the cast truncates 201.34), green 48
		// and blue 100.
		result.red = (int) (y + 1.4075 * v);
		result.green = (int) (y - 0.3455 * u - 0.7169 * v);
		result.blue = (int) (y + 1.779 * u);
		// Clamping is needed because the sums can leave 0..255, e.g. y=255, v=255 gives red 433,
		// which is stored as 255.
		result.red = (result.red < 0) ? 0 : (result.red > 255 ? 255 : result.red);
		result.green = (result.green < 0) ? 0 : (result.green > 255 ? 255 : result.green);
		result.blue = (result.blue < 0) ? 0 : (result.blue > 255 ? 255 : result.blue);
		return result;

	}

	// y的起始为0, u的起始为 width*height, v的起始为width*height+width*height/4
	public static int[] i420ToRgb(byte[] yuv, int width, int height) {
		byte[] coloryuv = yuv;
		RGB yuvrgb;
		byte y, u, v; // Y亮度，b色差0xff蓝，r色差0xff红
		int sizeplus = width * height;
		int uStart = sizeplus;
		int vStart = sizeplus + sizeplus / 4;
		int[] pixels = new int[sizeplus];
		for (int i = 0; i < height; i++) {
			int startRowPos = i * width;
			// Each chroma byte serves a 2x2 block of pixels. Example for a 4x4 frame: U starts at
			// 16 and V at 20, so row 3, column 3 reads U at 16 + 1*2 + 1 = 19 and V at 23.
			int startURowPos = uStart + (i / 2) * (width / 2);
			int startVRowPos = vStart + (i / 2) * (width / 2);
			for (int j = 0; j < width; j++) {
				y = coloryuv[startRowPos + j];
				u = coloryuv[startURowPos + (j / 2)];
				v = coloryuv[startVRowPos + (j / 2)];
				yuvrgb = yuvToRgb(y, u, v);
				// Packs the color as 0xRRGGBB; the alpha byte stays 0.
				pixels[startRowPos + j] = (yuvrgb.red << 16) | (yuvrgb.green << 8) | (yuvrgb.blue);
			}
		}
		return pixels;
	}

	// y的起始为0, v的起始为width*height, u的起始为width*height+width*height/4
	public static int[] yv12ToRgb(byte[] yuv, int width, int height) {
		byte[] coloryuv = yuv;
		RGB yuvrgb;
		byte y, u, v; // Y亮度，b色差0xff蓝，r色差0xff红
		int sizeplus = width * height;
		int uStart = sizeplus;
		int vStart = sizeplus + sizeplus / 4;
		int[] pixels = new int[sizeplus];
		for (int i = 0; i < height; i++) {
			int startRowPos = i * width;
			// Uses the same plane geometry as i420ToRgb, but the first chroma plane after luma is
			// read as V and the second as U.
			int startVRowPos = uStart + (i / 2) * (width / 2);
			int startURowPos = vStart + (i / 2) * (width / 2);
			for (int j = 0; j < width; j++) {
				y = coloryuv[startRowPos + j];
				v = coloryuv[startVRowPos + (j / 2)];
				u = coloryuv[startURowPos + (j / 2)];
				yuvrgb = yuvToRgb(y, u, v);
				pixels[startRowPos + j] = (yuvrgb.red << 16) | (yuvrgb.green << 8) | (yuvrgb.blue);
			}
		}
		return pixels;
	}

	// y的起始为0, u的起始为 width*height, v的起始为width*height+width*height/2
	public static int[] yuv420pToRgbStrided(byte[] yuv, int width, int height) {
		byte[] coloryuv = yuv;
		RGB yuvrgb;
		byte y, u, v; // Y亮度，b色差0xff蓝，r色差0xff红
		int sizeplus = width * height;
		int uStart = sizeplus;
		int vStart = sizeplus + sizeplus / 2;
		int[] pixels = new int[sizeplus];
		for (int i = 0; i < height; i++) {
			int startRowPos = i * width;
			// Each chroma plane is width*height/2 bytes, and every luma row has its own chroma row
			// of width/2 bytes, so only pairs of columns share chroma. For a 4x2 frame, row 1
			// reads U from 10 and V from 14.
			int startURowPos = uStart + (i * width) / 2;
			int startVRowPos = vStart + (i * width) / 2;
			for (int j = 0; j < width; j++) {
				y = coloryuv[startRowPos + j];
				u = coloryuv[startURowPos + (j / 2)];
				v = coloryuv[startVRowPos + (j / 2)];
				yuvrgb = yuvToRgb(y, u, v);
				pixels[startRowPos + j] = (yuvrgb.red << 16) | (yuvrgb.green << 8) | (yuvrgb.blue);
			}
		}
		return pixels;
	}
	
	// uv 方式紧邻y之后
	public static int[] nv21ToRgb(byte[] yuv, int width, int height)  {
		byte[] coloryuv = yuv;
		RGB yuvrgb;
		byte y, u, v; // Y亮度，b色差0xff蓝，r色差0xff红
		int sizeplus = width * height;
		int uvStart = sizeplus;
		int[] pixels = new int[sizeplus];
		for (int i = 0; i < height; i++) {
			int startRowPos = i * width;
			int startVRowPos = uvStart + (i / 2) * width;
			for (int j = 0; j < width; j++) {
				y = coloryuv[startRowPos + j];
				// The chroma plane holds interleaved V,U pairs, with width bytes per chroma row,
				// and each chroma row is shared by two luma rows. Column 5 uses the pair at offset
				// 4, with V at 4 and U at 5.
				v = coloryuv[startVRowPos + (j / 2) * 2];
				u = coloryuv[startVRowPos + (j / 2) * 2 + 1];
				yuvrgb = yuvToRgb(y, u, v);
				pixels[startRowPos + j] = (yuvrgb.red << 16) | (yuvrgb.green << 8) | (yuvrgb.blue);
			}
		}
		return pixels;
	}
	
	// uv 方式紧邻y之后
	public static int[] nv12ToRgb(byte[] yuv, int width, int height) {
		byte[] coloryuv = yuv;
		RGB yuvrgb;
		byte y, u, v; // Y亮度，b色差0xff蓝，r色差0xff红
		int sizeplus = width * height;
		int uvStart = sizeplus;
		int[] pixels = new int[sizeplus];
		for (int i = 0; i < height; i++) {
			int startRowPos = i * width;
			int startVRowPos = uvStart + (i / 2) * width;
			for (int j = 0; j < width; j++) {
				y = coloryuv[startRowPos + j];
				// Same as nv21ToRgb with the pair order reversed: U first, then V.
				u = coloryuv[startVRowPos + (j / 2) * 2];
				v = coloryuv[startVRowPos + (j / 2) * 2 + 1];
				yuvrgb = yuvToRgb(y, u, v);
				pixels[startRowPos + j] = (yuvrgb.red << 16) | (yuvrgb.green << 8) | (yuvrgb.blue);
			}
		}
		return pixels;
	}

}
