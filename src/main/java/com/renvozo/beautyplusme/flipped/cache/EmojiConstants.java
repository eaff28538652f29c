/*
 * Holds three parallel arrays that describe the same emojis in the same order: a JSON tag string,
 * a drawable resource id and a plain name. containsName and findIndex search EMOJI_NAMES by name.
 * The position that findIndex returns is then passed to getTag, getName or getIconRes, which read
 * the matching slot of their array directly. Any edit to one array has to be made at the same
 * position in the other two, or a lookup will pair a name with another emoji's tag or icon.
 */
package com.renvozo.beautyplusme.flipped.cache;

import com.renvozo.plusme.R;

public class EmojiConstants {

	public static final int EMOJI_COUNT = 25;

	/**
	 * Each entry is a one-key JSON object whose "tag" value is the EMOJI_NAMES entry at the same
	 * position. The trailing numbers count from 1, so getTag(1) returns the entry marked 2.
	 */
	public static String[] EMOJI_TAGS = {
			"{\"tag\":\"emoij_heartEyes\"}",    // 1
			"{\"tag\":\"emoji_cool\"}",    // 2
			"{\"tag\":\"emoji_crazy\"}",    // 3
			"{\"tag\":\"emoji_devil\"}",    // 4
			"{\"tag\":\"emoji_expressionless\"}",    // 5
			"{\"tag\":\"emoji_flushed\"}",    // 6
			"{\"tag\":\"emoji_grin\"}",    // 7
			"{\"tag\":\"emoji_happy\"}",    // 8
			"{\"tag\":\"emoji_kiss\"}",    // 9
			"{\"tag\":\"emoji_normalSmile\"}",    // 10
			"{\"tag\":\"emoji_lol\"}",    // 11
			"{\"tag\":\"emoji_smile\"}",    // 12
			"{\"tag\":\"emoji_smilingEyes\"}",    // 13
			"{\"tag\":\"emoji_surprised\"}",    // 14
			"{\"tag\":\"emoji_sweatSmile\"}",    // 15
			"{\"tag\":\"emoji_wink\"}",    // 16
			"{\"tag\":\"emoji_bush\"}",    // 17
			"{\"tag\":\"emoji_flushedWow\"}",    // 18
			"{\"tag\":\"emoji_lashColdEyes\"}",    // 19
			"{\"tag\":\"emoji_lashWithTongue\"}",    // 20
			"{\"tag\":\"emoji_sleepy\"}",    // 21
			"{\"tag\":\"emoji_smirk\"}",    // 22
			"{\"tag\":\"emoji_squintGrin\"}",    // 23
			"{\"tag\":\"emoji_teethGap\"}",    // 24
			"{\"tag\":\"emoji_upsideDown\"}",    // 25
			"{\"tag\":\"emoji_zzz\"}"    // 26
	};

	/**
	 * Drawable for each position, in the same order as EMOJI_TAGS and EMOJI_NAMES, so
	 * getIconRes(findIndex(name)) gives that name's icon.
	 */
	public static int[] EMOJI_ICON_RES = {
			R.drawable.emoij_hearteyes, // 1
			R.drawable.emoji_cool,    // 2
			R.drawable.emoji_crazy,    // 3
			R.drawable.emoji_devil,    // 4
			R.drawable.emoji_expressionless,    // 5
			R.drawable.emoji_flushed,    // 6
			R.drawable.emoji_grin,    // 7
			R.drawable.emoji_happy,    // 8
			R.drawable.emoji_kiss,    // 9
			R.drawable.emoji_laugh,    // 10
			R.drawable.emoji_lol,    // 11
			R.drawable.emoji_smile,    // 12
			R.drawable.emoji_smilingeyes,    // 13
			R.drawable.emoji_surprised,    // 14
			R.drawable.emoji_sweatsmile,    // 15
			R.drawable.emoji_wink,    // 16
			R.drawable.emoji_bush,    // 17
			R.drawable.emoji_flushedwow,    // 18
			R.drawable.emoji_lashcoldeyes,    // 19
			R.drawable.emoji_lashwithtongue,    // 20
			R.drawable.emoji_sleepy,    // 21
			R.drawable.emoji_smirk,    // 22
			R.drawable.emoji_squintgrin,    // 23
			R.drawable.emoji_teethgap,    // 24
			R.drawable.emoji_upsidedown,    // 25
			R.drawable.emoji_zzz,    // 26
	};

	/**
	 * The only array that lookups search. A name passes containsName or findIndex only if it
	 * matches an entry here exactly, including case.
	 */
	public static String[] EMOJI_NAMES = {
			"emoij_heartEyes",
			"emoji_cool",
			"emoji_crazy",
			"emoji_devil",
			"emoji_expressionless",
			"emoji_flushed",
			"emoji_grin",
			"emoji_happy",
			"emoji_kiss",
			"emoji_normalSmile",
			"emoji_lol",
			"emoji_smile",
			"emoji_smilingEyes",
			"emoji_surprised",
			"emoji_sweatSmile",
			"emoji_wink",
			"emoji_bush",
			"emoji_flushedWow",
			"emoji_lashColdEyes",
			"emoji_lashWithTongue",
			"emoji_sleepy",
			"emoji_smirk",
			"emoji_squintGrin",
			"emoji_teethGap",
			"emoji_upsideDown",
			"emoji_zzz"
	};

	/**
	 * Linear scan that stops at the first exact match. A null name yields false, because
	 * String.equals(null) is false.
	 */
	public static boolean containsName(String name) {

		boolean contains = false;
		for (String emoji : EMOJI_NAMES) {
			if (emoji.equals(name)) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	/**
	 * Returns the position of the first exact match. An unknown or null name also returns 0, the
	 * position of "emoij_heartEyes", so call containsName first when a miss must be told apart
	 * from a hit.
	 */
	public static int findIndex(String name) {

		int index = 0;

		for (String emoji : EMOJI_NAMES) {
			if (emoji.equals(name)) {
				return index;
			}

			index++;
		}

		return 0;
	}

	/**
	 * There is no range check: an index below 0 or past the last entry throws
	 * ArrayIndexOutOfBoundsException, and the same holds for getName and getIconRes.
	 */
	public static String getTag(int index) {

		return EMOJI_TAGS[index];
	}

	/**
	 * The emoji name sent as a reaction, e.g. "emoji_cool" for index 1.
	 */
	public static String getName(int index) {

		return EMOJI_NAMES[index];
	}

	public static int getIconRes(int index) {

		return EMOJI_ICON_RES[index];
	}

}
