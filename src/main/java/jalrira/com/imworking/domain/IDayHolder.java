/*
 * Gives record types one shared way to report their calendar day.
 */
package jalrira.com.imworking.domain;

import java.util.Date;

public interface IDayHolder {
    Date getDay();
}
