/*
 * Names the int slots of the shared buffer; ConnectBuffer multiplies each constant by 4 to get its
 * byte offset, and count sizes both the buffer and connect.dat.
 */
package com.jallarix.worldwintergames2018;

/**
 * Slots of the buffer shared with the native engine, one int each; stubs/native/engine.c mirrors
 * these numbers.
 */
public class GameData {
	public static final int app_unlocked_everything = 0;
	public static final int chosen_event = 1;
	public static final int chosen_country = 2;
	public static final int chosen_slope = 3;
	public static final int options_male_mode = 4;
	public static final int device_width = 5;
	public static final int device_height = 6;
	public static final int device_scale = 7;
	public static final int task_back_to_menu = 8;
	public static final int task_buy = 9;
	public static final int task_save = 10;
	public static final int game_dq = 11;
	public static final int game_tap = 12;
	public static final int game_replay = 13;
	public static final int game_overlay = 14;
	public static final int task_sound_crash = 15;
	public static final int task_sound_skiing = 16;
	public static final int task_sound_dq = 17;
	public static final int task_sound_skating = 18;
	public static final int task_sound_start = 19;
	public static final int game_mseconds = 20;
	public static final int game_jump_distance = 21;
	public static final int editor_start_stop = 22;

	/**
	 * Must stay one past the highest slot: a slot at or above count makes ConnectBuffer throw.
	 * Raising count makes older files read short, which leaves the new slots at 0.
	 */
	public static final int count = 23;
}
