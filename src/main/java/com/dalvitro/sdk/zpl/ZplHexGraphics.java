/*
 * Turns a pixel image into hex text for a ZPL graphic. Each pixel row is packed eight pixels per
 * byte, each byte is written as two uppercase hex chars, and a newline ends every row. getZplCode
 * puts a header from the parent class first, giving it the bytes per row and the total byte count.
 * It then passes the hex through ZplHexCompressed when compressHex is set, and adds ^XZ when not
 * inside a format. rasterBytesHexToBinary turns hex text back into four bit chars per hex char and
 * keeps the newlines.
 */
package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.image.Pixel;
import com.dalvitro.sdk.image.PixelImage;

import java.io.IOException;
import java.math.BigInteger;

public class ZplHexGraphics extends ZplGraphics {

	/**
	 * Compression is on unless setCompressHex(false) is called.
	 */
	private boolean compressHex = true;
	
	public ZplHexGraphics(PixelImage pixels) {
		super(pixels);
	}
	
	public String getZplCode(boolean insideFormat) throws IOException {
		int totalWidth = pixels.getWidth();
		int totalHeight = pixels.getHeight();
		// Rounds up to whole bytes, so a width of 10 gives 1 + 1 = 2 bytes per row.
		int widthBytes = (totalWidth/8) + (((totalWidth%8)==0)?0:1);
		int total = widthBytes * totalHeight;
		StringBuilder sb = new StringBuilder();
		sb.append(getBodyHeader(insideFormat, widthBytes, total));
		String rasterBytesHex = getRasterBytesHex(totalWidth, totalHeight);
		
		if (compressHex) {
			rasterBytesHex = ZplHexCompressed.compress(widthBytes, rasterBytesHex);
		}
		
		sb.append(rasterBytesHex);
		
		if (!insideFormat) {
			sb.append("^XZ");
		}
		
		return sb.toString();
	}
	
	public String getRasterBytesHex(int totalWidth, int totalHeight) {
		StringBuilder rasterBytesHex = new StringBuilder();
		char[] bitsArray = new char[] {'0', '0', '0', '0', '0', '0', '0', '0'};
		int numBits = 0;
		
		for (int h = 0; h < totalHeight; h++) {
			// Each pixel row in the image becomes a line of hex output.
			for (int w = 0; w < totalWidth; w++) {
				int pixel = pixels.getPixel(w, h);
				char zeroOrOne = Pixel.toBitChar(pixel);
				bitsArray[numBits] = zeroOrOne;
				numBits++;
				// Writes out a partial byte at the end of each row, so no byte holds bits from two
				// rows. With width 10, the second byte holds two real bits followed by six '0'
				// bits.
				if (numBits == 8 || w == (totalWidth-1)) {
					String byteBits = new String(bitsArray);
					rasterBytesHex.append(bitsToHex(byteBits));
					// Reset bits array so there are no leftover bits between byte calculations
					for (int i = 0; i < bitsArray.length; i++) {
						bitsArray[i] = '0';
					}
					numBits = 0;
				}
			}
			rasterBytesHex.append("\n");
		}
		
		return rasterBytesHex.toString();
	}
	
	/**
	 * Converts 8 bits to two hexadecimal chars.
	 * @param bits String with exactly 8 bits.
	 * @return Two chars, 1 hexadecimal represents 4 bits.
	 */
	public static String bitsToHex(String bits) {
		int decimal = Integer.parseInt(bits, 2);
		// Pads a single hex digit, so 10 gives "0A" and every byte stays two chars long.
		if (decimal > 15) {
			return Integer.toString(decimal, 16).toUpperCase();
		}
		else {
			return "0" + Integer.toString(decimal, 16).toUpperCase();
		}
	}
	
	public ZplHexGraphics setCompressHex(boolean compressHex) {
		this.compressHex = compressHex;
		return this;
	}
	
	public static CharSequence rasterBytesHexToBinary(CharSequence rasterBytesHex) {
		StringBuilder binary = new StringBuilder();
		for (int i = 0; i < rasterBytesHex.length(); i++) {
			char c = rasterBytesHex.charAt(i);
			if (c == '\n') {
				binary.append(c);
			}
			else {
				String s = String.valueOf(c);
				// Each hex char gives four bits, so "A" gives "1010" and "1" is padded to "0001".
				binary.append(hexToBinary(s, 4));
			}
		}
		return binary;
	}
	
	private static String hexToBinary(String hex, int cols) {
		String binary = new BigInteger(hex, 16).toString(2);
		int len = binary.length();
		if (len < cols) {
			int dif = cols - binary.length();
			StringBuilder r = new StringBuilder(len + dif);
			for (int i = 0; i < dif; i++) {
				// Appends the int 0, which shows as the char '0'.
				r.append(0);
			}
			r.append(binary);
			return r.toString();
		}
		else {
			return binary;
		}
	}
}
