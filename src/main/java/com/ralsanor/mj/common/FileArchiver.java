/*
 * Binary archive over a byte array: a store-mode instance appends little-endian ints and longs,
 * length-prefixed UTF-16BE strings and raw bytes at nLen, and a load-mode instance reads them back
 * from nPos, throwing IOException when a read would pass nLen. Values must be read in the order
 * they were written, because no field tags are stored. The buffer can be saved to or loaded from a
 * private app file, and DES-encrypted or decrypted in place with a key taken from the device ID.
 * Static helpers convert between bytes and hex strings.
 */
package com.ralsanor.mj.common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FileArchiver {
	/**
	 * Tells serialize callers such as PaiArray which direction to use: true appends, false reads.
	 */
	public boolean isStoring = false;
	/**
	 * Writes index this array directly with no capacity check, so a store-mode archive holds at
	 * most 4096 bytes; nLen marks the written end and nPos the next read position.
	 */
	byte[] buffer;
	int nPos = 0;
	int nLen = 0;

	public FileArchiver() {
		isStoring = true;
		buffer = new byte[4096];
		nPos = 0;
		nLen = 0;
	}

	/**
	 * Loads at most 4096 bytes with a single read; if opening fails the exception is swallowed and
	 * nLen stays 0, and an empty file makes read return -1, so every read then throws.
	 */
	public FileArchiver(String fileName, Context context) {
		isStoring = false;
		
		/// read file and save in "buffer"
		try (FileInputStream fos = context.openFileInput(fileName)) {
			buffer = new byte[4096];

			nLen = fos.read(buffer);
		} catch (IOException e) {	
		}
		
		nPos = 0;
	}
	
	/**
	 * Wraps the given array and reads over its full length.
	 */
	public FileArchiver(byte[] data) {
		isStoring = false;
		nPos = 0;
		buffer = data;
		nLen = buffer.length;
	}

	/*
	 * To hex (string) by string
	 * */
	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}
	
	/*
	 * From hex (string)
	 * */
	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/*
	 * To byte by hex- string
	 * */
	public static byte[] toByte(String hexString) {
		// Two hex digits make one byte and an odd trailing digit is ignored; "FF" parses to 255,
		// and byteValue gives -1.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		return result;
	}
	
	/*
	 * To hex (string) by byte
	 * */
	public static String toHex(byte[] buf) {
		if (buf != null) {
			StringBuffer result = new StringBuffer(2 * buf.length);
			for (int i = 0; i < buf.length; i++) {
				appendHex(result, buf[i]);
			}
			return result.toString();
		}
		
		return "";
	}

	/*
	 * Hex digits for toHex
	 * */
	private final static String HEX = "0123456789ABCDEF";

	private static void appendHex(StringBuffer sb, byte b) {
		// High nibble first; masking with 0x0f undoes the sign extension of the shift, so the byte
		// -1 gives index 15 twice and appends "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
	
	/*
	 * To encrypt data by string
	 * */
	public static String encrypt(String sData, String sKey) {
		String sResult = "";
		try {
			// The DES key is the first 8 bytes of sKey in the platform charset, zero-padded if
			// shorter and cut if longer; the other three cipher methods build it the same way.
			byte[] data = sKey.getBytes();
			byte[] keyBytes = new byte[8];
			int nLen = data.length;
			for (int i = 0; i < nLen && i < 8; i++)
				keyBytes[i] = data[i];

			SecretKeySpec myDesKey = new SecretKeySpec(keyBytes, "DES");
			Cipher desCipher;
			// Create the cipher
			desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

			byte[] text = sData.getBytes();
			desCipher.init(Cipher.ENCRYPT_MODE, myDesKey);
			byte[] textEncrypted = desCipher.doFinal(text);

			// Ciphertext is returned as uppercase hex; any exception leaves the empty result.
			sResult = toHex(textEncrypted);
		} catch (Exception e) {
		}
		return sResult;
	}
	
	/*
	 * To decrypt data by string
	 * */
	public static String decrypt(String sData, String sKey) {
		String sResult = "";
		try {
			byte[] data = sKey.getBytes();
			byte[] keyBytes = new byte[8];
			int nLen = data.length;
			for (int i = 0; i < nLen && i < 8; i++)
				keyBytes[i] = data[i];

			SecretKeySpec myDesKey = new SecretKeySpec(keyBytes, "DES");
			Cipher desCipher;
			// Create the cipher
			desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

			// Expects the hex produced by encrypt(String, String); a bad hex pair or a failed
			// decryption returns an empty string.
			byte[] text = toByte(sData);
			desCipher.init(Cipher.DECRYPT_MODE, myDesKey);
			byte[] textEncrypted = desCipher.doFinal(text);

			sResult = new String(textEncrypted);
		} catch (Exception e) {
		}
		return sResult;
	}
	
	/*
	 * To encrypt data by byte
	 * */
	public static byte[] encrypt(byte[] dataInput, String sKey) {
		byte[] dataRet = null;
		try {
			byte[] data = sKey.getBytes();
			byte[] keyBytes = new byte[8];
			int nLen = data.length;
			for (int i = 0; i < nLen && i < 8; i++)
				keyBytes[i] = data[i];

			SecretKeySpec myDesKey = new SecretKeySpec(keyBytes, "DES");

			Cipher desCipher;
			// Create the cipher
			desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			
			desCipher.init(Cipher.ENCRYPT_MODE, myDesKey);
			// Returns null on any failure, which encrypt(Context) and decrypt(Context) treat as
			// leaving the buffer unchanged.
			dataRet = desCipher.doFinal(dataInput);
			

		} catch (Exception e) {
		}
		return dataRet;
	}
	/*
	 * To decrypt data by byte
	 * */
	public static byte[] decrypt(byte[] dataInput, String sKey) {

		byte[] dataRet = null;
		try {
			byte[] data = sKey.getBytes();
			byte[] keyBytes = new byte[8];
			int nLen = data.length;
			for (int i = 0; i < nLen && i < 8; i++)
				keyBytes[i] = data[i];

			SecretKeySpec myDesKey = new SecretKeySpec(keyBytes, "DES");

			// Create decrypter/cipher
			Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

			// Initialize the cipher for decryption
			desCipher.init(Cipher.DECRYPT_MODE, myDesKey);

			dataRet = desCipher.doFinal(dataInput);
		} catch (Exception e) {
		}
		return dataRet;
	}

	/*------------------
	 *-for stream read
	 * */
	
	/*
	 * To read unsigned int
	 * */
	public long readUInt() throws IOException {
		// Reads 4 little-endian bytes as an unsigned value: bytes 01 00 00 80 give 0x80000001 =
		// 2147483649 instead of a negative int.
		if (nPos + 4 > nLen) {
			throw new IOException("Invalid data length");
		}
		long nValue = 0;
		
		for (int i = 3; i >= 0; i--) { // read in reverse order; from high order
										// to low order
			int nByte = buffer[nPos + i] & 0xFF;
			if (nByte < 0)
				nByte = (buffer[nPos + i] & 0x7F) + 0x80;
			nValue = (nValue << 8) + nByte;
		}

		nPos += 4;
		return nValue;
	}
	
	/*
	 * To read int
	 * */
	public int readInt() throws IOException {
		if (nPos + 4 > nLen) {
			throw new IOException("Invalid data length");
		}
		int nValue = 0;
		
		// Starting from the highest address turns little-endian bytes into the value: bytes 2C 01
		// 00 00 give 0x012C = 300.
		for (int i = 3; i >= 0; i--) { // read in reverse order; from high order
										// to low order
			nValue = (nValue << 8) + (buffer[nPos + i] & 0xFF);
		}

		nPos += 4;
		
		return nValue;
	}

	/*
	 * To read long
	 * */
	public long readLong() throws IOException {
		if (nPos + 8 > nLen) {
			throw new IOException("Invalid data length");
		}
		long nValue = 0;
		
		// Same scheme as readInt over 8 bytes, so the top bit of the last byte becomes the sign.
		for (int i = 7; i >= 0; i--) { // read in reverse order; from high order
										// to low order
			nValue = (nValue << 8) + (buffer[nPos + i] & 0xFF);
		}
		nPos += 8;
		
		return nValue;
	}
	
	/*
	 * To read string
	 * */
	public String readString() throws IOException {
		int nSize = readInt();
		// The prefix counts UTF-16 code units, so the byte length is twice it; "ab" is stored as
		// 02 00 00 00 00 61 00 62.
		if ((nSize * 2) + nPos > nLen) {
			throw new IOException("Invalid data length");
		}
		
		String s;
		if (nSize == 0) {
			s = "";
		} else {
			s = new String(buffer, nPos, nSize * 2, "UTF-16BE");
			nPos += nSize * 2;
		}
		
		return s;
	}
	
	/*
	 * To read data
	 * */
	public byte[] readData() throws IOException {
		// Reads a block written by writeData; a zero length returns null, not an empty array.
		int nSize = readInt();
		
		if (nPos + nSize > nLen) {
			throw new IOException("Invalid data length");
		}
		
		if (nSize != 0) {
			byte[] value = new byte[nSize];
			for (int i = 0; i < nSize; i++)
				value[i] = buffer[nPos + i];
			nPos += nSize;
			return value;
		}
		
		return null;
	}
	
	/*
	 * To write data at the end of the buffer
	 * */
	public boolean writeData(byte[] data) {
		int nCount = 0;
		
		if (data != null) {
			nCount = data.length;
		}
		
		// The short-circuit skips writeBuff when nCount is 0, so null and empty input both become
		// a bare 4-byte zero prefix.
		return writeInt(nCount)
				&& (nCount <= 0 || writeBuff(data, nCount));
	}
	
	/*
	 * To read buff
	 * */
	public byte[] readBuff(int nSize) throws IOException {
		// Unprefixed read whose size the caller must already know; zero returns null.
		if (nPos + nSize > nLen) {
			throw new IOException("Invalid data length");
		}
		
		if (nSize != 0) {
			byte[] value = new byte[nSize];
			for (int i = 0; i < nSize; i++)
				value[i] = buffer[nPos + i];
			nPos += nSize;
			return value;
		}
		
		return null;
	}
	
	/*
	 * To write one byte
	 * */
	public boolean writeByte(byte value) {
		// Appends at nLen, the end of written data; nPos is not touched, so writes and reads keep
		// separate positions.
		buffer[nLen++] = value;
		
		return true;
	}
	
	/*
	 * To read one byte
	 * */
	public byte readByte() throws IOException {
		if (nPos >= nLen) {
			throw new IOException("Invalid data length");
		}
		
		return buffer[nPos++];
	}
	
	/*
	 * To write one int
	 * */
	public boolean writeInt(int value) {
		// Lowest byte first: 300 becomes 2C 01 00 00, which readInt reverses exactly, negatives
		// included.
		for (int i = 0; i < 4; i++) { // write at little endian order
			byte aux = (byte) (value & 0xFF);
			buffer[nLen++] = aux;
			value >>= 8;
		}
		
		return true;
	}
	
	/*
	 * To write one long
	 * */
	public boolean writeLong(long value) {
		for (int i = 0; i < 8; i++) { // write at little endian order
			byte aux = (byte) (value & 0xFF);
			buffer[nLen++] = aux;
			value >>= 8;
		}
		
		return true;
	}
	
	/*
	 * To write string
	 * */
	public boolean writeString(String sValue) {
		boolean result = false;
		
		try {
			if (sValue == null) {
				sValue = "";
			}
			byte[] data = sValue.getBytes("UTF-16BE");
			// The prefix is the code-unit count, not the byte count; UTF-16BE is always supported,
			// so the result is true.
			writeInt(data.length / 2);

			result = writeBuff(data, data.length);
		} catch (UnsupportedEncodingException e) {
		}
		
		return result;
	}
	
	/*
	 * To write buff
	 * */
	public boolean writeBuff(byte[] buff, int nSize) {
		for (int i = 0; i < nSize; i++)
			buffer[nLen++] = buff[i];
		
		return true;
	}
	
	/*
	 * To get data
	 * */
	public byte[] getData() {
		byte[] value;
		// Returns the array itself when it is exactly full, as after the byte[] constructor,
		// encrypt or decrypt, and otherwise a copy cut to nLen, so a store-mode archive yields
		// only its written bytes.
		if (buffer == null || nLen == buffer.length) {
			value = buffer;
		} else {
			value = new byte[nLen];
			for (int i = 0; i < nLen; i++)
				value[i] = buffer[i];
		}

		return value;
	}


	/*------------------
	 *-for file save
	 * */
	
	/*
	 * To write to file and create it if not existed
	 * */
	public void writeToFile(String fileName, Context context) {
		// MODE_PRIVATE replaces any existing file; IO errors are swallowed, so callers get no
		// failure signal.
		try (FileOutputStream fos = context.openFileOutput(
					fileName,
					Context.MODE_PRIVATE)) {
			
			fos.write(buffer, 0, nLen);
		} catch (IOException e) {
		}
	}

	/*
	 * To encrypt data
	 * */
	public void encrypt(Context context) {
		try {
			// Encrypts only the written bytes, then makes the ciphertext the whole buffer so
			// getData returns it as is; if encryption fails, the plaintext stays.
			byte[] data = encrypt(getData(), getDeviceID(context));
			//set data
			if(data != null) {
				buffer = data;
				nLen = buffer.length;
			}
		} catch(Exception e) {}
	}
	/*
	 * To decrypt data
	 * */
	public void decrypt(Context context) {
		try {
			// nPos is not reset, so this must run before any reads; decrypt(Context) with the same
			// device ID restores what encrypt(Context) produced.
			byte[] data = decrypt(getData(), getDeviceID(context));
			//set data
			if(data != null) {
				buffer = data;
				nLen = buffer.length;
			}
		} catch(Exception e) {}
	}
	
	/*
	 * To get ID
	 * */
	public static String androidId = null;

	public static String getDeviceID(Context context) {
		if (androidId != null)
			return androidId;

		// Sources are tried in order, each only if the previous gave nothing usable: the
		// ro.serialno system property via reflection, then Settings.Secure.ANDROID_ID, then the
		// telephony device ID, and finally a fixed string.
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			androidId = (String) (get.invoke(c, "ro.serialno"));
		} catch (Exception ignored) {
		} // ignored

		if (androidId != null && androidId.length() > 0)
			return androidId;

		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		try {
			// The listed ANDROID_ID value is treated like an empty one; any exception here, such
			// as a missing permission or telephony service, is swallowed.
			if (androidId == null || androidId.length() == 0
					|| "9774d56d682e549c".equals(androidId))
			{
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				androidId = tm.getDeviceId();
			}
		} catch (Exception ignored) {
		}

		if (androidId == null || androidId.length() == 0)
			androidId = "Ralsanor";

		return androidId;
	}
}
