/*
 * Maps the JSON keys missingDaysSettings and unaccountedDays to the user's settings and the list
 * of missing report days.
 */
package jalrira.com.imworking.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfo {
	@SerializedName("missingDaysSettings")
	public UserSettings userSettings;

	@SerializedName("unaccountedDays")
	public List<MissingDay> missingReportDays;
}
