/*
 * Holds the missing-days push flag, read from the JSON key sendPush.
 */
package jalrira.com.imworking.domain;

import com.google.gson.annotations.SerializedName;

public class UserSettings {
	@SerializedName("sendPush")
	public boolean missingDaysPush;
}
