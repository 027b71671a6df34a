package com.alranix.cam.util;

public final class ByteUtils {
	
	/**
	 * Unsigned 16-bit little-endian read, e.g. {0x34,0x12} gives 0x1234.
	 */
	public static int readShortLE(byte[] data,int pos){
		return ((data[pos] & 0xff) | (data[pos+1] << 8 & 0xff00)); 
	}
	
	/**
	 * Big-endian read, so the same bytes {0x34,0x12} give 0x3412.
	 */
	public static int readShortBE(byte[] data,int pos){
		return ((data[pos+1] & 0xff) | (data[pos] << 8 & 0xff00)); 
	}
	
	/**
	 * The result is negative when the top byte is 0x80 or above.
	 */
	public static int readIntLE(byte[] data,int pos){
		return ((data[pos] & 0xff) | (data[pos+1] << 8 & 0xff00)
				|(data[pos+2]<<16 & 0xff0000)|(data[pos+3]<<24 & 0xff000000));  
	}
	
	/**
	 * Returns the index of the first header in [start, start+count), or -1 if none is found.
	 */
	public static int findFrameHeader(byte[] buffer,int start,int count){
		// header: 0x90, then 0x60, 0x00 or 0x64, with a zero int at offset 8
		int pos = -1;
		// As a signed byte, -112 is 0x90.
		byte head = (byte) -112;
		// a header spans 12 bytes, all of which must lie inside the counted range
		int end = Math.min(start + count, buffer.length) - 11;
		for(int i = Math.max(start, 0); i < end; i++){
			if(buffer[i] == head){
				if(((buffer[i + 1] == 0x60) || (buffer[i + 1] == 0) || (buffer[i + 1] == 0x64))&&ByteUtils.readIntLE(buffer,i + 8) == 0){
					pos = i;
					break;
				}
			}
		}
		return pos;
	}
	
}
