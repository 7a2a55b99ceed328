/*
 * Holds a company's settings as plain mutable properties: name, pin code, token, a radius kept as
 * text, one main location, a list of locations, a list of locations to remove, and week work days
 * as integers. Value equality and hashing cover six of these fields, so two separately loaded
 * instances compare equal when those six match.
 */
package jalrira.com.imworking.domain;

import androidx.annotation.Keep;

import java.util.List;

public class Company {
    private String companyName;
    private String pinCode;
    private Location companyLocation;
    private String token;
    private String radius;
    private List<Location> companyLocations;
    private List<Location> locationsToRemove;
    private List<Integer> weekWorkDays;

    public String getCompanyName() {
        return companyName;
    }

    @Keep
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPinCode() {
        return pinCode;
    }

    @Keep
    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public Location getCompanyLocation() {
        return companyLocation;
    }

    @Keep
    public void setCompanyLocation(Location companyLocation) {
        this.companyLocation = companyLocation;
    }

    public String getToken() {
        return token;
    }

    @Keep
    public void setToken(String token) {
        this.token = token;
    }

    public String getRadius() {
        return radius;
    }

    @Keep
    public void setRadius(String radius) {
        this.radius = radius;
    }

    public List<Location> getCompanyLocations() {
        return companyLocations;
    }

    @Keep
    public void setCompanyLocations(List<Location> companyLocations) {
        this.companyLocations = companyLocations;
    }

    public List<Location> getLocationsToRemove() {
        return locationsToRemove;
    }

    @Keep
    public void setLocationsToRemove(List<Location> locationsToRemove) {
        this.locationsToRemove = locationsToRemove;
    }

    public List<Integer> getWeekWorkDays() {
        return weekWorkDays;
    }

    @Keep
    public void setWeekWorkDays(List<Integer> weekWorkDays) {
        this.weekWorkDays = weekWorkDays;
    }

    /**
     * Compares name, pin code, main location, token, radius and week work days, each null-safe:
     * two nulls match, and null against a value does not; the two location lists take no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass never equals a Company.
        if (o == null || Company.class != o.getClass()) return false;

        Company company = (Company) o;

        if (getCompanyName() != null ? !getCompanyName().equals(company.getCompanyName()) : company.getCompanyName() != null) return false;
        if (getPinCode() != null ? !getPinCode().equals(company.getPinCode()) : company.getPinCode() != null) return false;
        if (getCompanyLocation() != null ? !getCompanyLocation().equals(company.getCompanyLocation()) : company.getCompanyLocation() != null)
            return false;
        if (getToken() != null ? !getToken().equals(company.getToken()) : company.getToken() != null) return false;
        if (getRadius() != null ? !getRadius().equals(company.getRadius()) : company.getRadius() != null) return false;
        return getWeekWorkDays() != null ? getWeekWorkDays().equals(company.getWeekWorkDays()) : company.getWeekWorkDays() == null;
    }

    /**
     * Folds the same six fields as equals, in the same order, counting null as 0 and multiplying
     * by 31 at each step with int overflow wrapping; with only token set, the result is the
     * token's hash times 961, because two more steps follow it. Keep this and equals in step so
     * that equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = getCompanyName() != null ? getCompanyName().hashCode() : 0;
        result = 31 * result + (getPinCode() != null ? getPinCode().hashCode() : 0);
        result = 31 * result + (getCompanyLocation() != null ? getCompanyLocation().hashCode() : 0);
        result = 31 * result + (getToken() != null ? getToken().hashCode() : 0);
        result = 31 * result + (getRadius() != null ? getRadius().hashCode() : 0);
        result = 31 * result + (getWeekWorkDays() != null ? getWeekWorkDays().hashCode() : 0);
        return result;
    }
}
