/*
 * Holds every GameData slot as one native-order int in a single static direct buffer, read and
 * written by slot through getValue and setValue. LoadConnect first zeroes all slots and then fills
 * them from connect.dat. SaveConnect writes all slots back in slot order. DataInputStream and
 * DataOutputStream always use big-endian ints, so the file reads the same on any device whatever
 * the buffer's byte order is.
 */
package com.jallarix.worldwintergames2018;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The values shared with the native engine: one int per GameData slot in a direct buffer, kept in
 * a file in the app's data folder.
 */
public class ConnectBuffer {

	/**
	 * CountriesActivity stores the list position in the chosen_country slot, so an index here is
	 * the saved country number; reordering the array changes what existing connect.dat files mean.
	 */
	public static String[] country_names = new String[] {
			"USA", "Canada", "Germany", "Norway", "Austria", "Switzerland", "France", "Japan"
	};

	/** Drawable names of the flags, in the order of country_names. */
	public static String[] country_flags = new String[] {
			"flag_usa", "flag_canada", "flag_germany", "flag_norway", "flag_austria",
			"flag_switzerland", "flag_france", "flag_japan"
	};

	private static final ByteBuffer buffer =
			ByteBuffer.allocateDirect(GameData.count * 4).order(ByteOrder.nativeOrder());

	private static File connectFile() {
		return new File(Environment.getDataDirectory(),
				"data/com.jallarix.worldwintergames2018/files/connect.dat");
	}

	public static ByteBuffer getConnectByteBuffer() {
		return buffer;
	}

	public static int getValue(int slot) {
		// Slot n takes bytes n*4 to n*4+3, so chosen_slope (3) is at bytes 12 to 15; a slot
		// outside 0 to count-1 makes the absolute get or put throw IndexOutOfBoundsException.
		return buffer.getInt(slot * 4);
	}

	public static void setValue(int slot, int value) {
		buffer.putInt(slot * 4, value);
	}

	public static void LoadConnect() {
		for (int i = 0; i < GameData.count; i++) {
			setValue(i, 0);
		}
		File file = connectFile();
		if (!file.exists()) {
			return;
		}
		// A file holding fewer than count ints ends in an EOFException, caught below; the slots
		// already read keep their values and the rest stay 0.
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			for (int i = 0; i < GameData.count; i++) {
				setValue(i, in.readInt());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void SaveConnect() {
		File file = connectFile();
		// Creates the files folder on the first save; a failed write is only printed and the
		// buffer keeps its values.
		file.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < GameData.count; i++) {
				out.writeInt(getValue(i));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
