/*
 * Carries only a company's name and pin code, with @Keep on the setters so that code shrinking
 * leaves them in place.
 */
package jalrira.com.imworking.domain;

import androidx.annotation.Keep;

public class CompanyBasicInfo {
    private String companyName;
    private String pinCode;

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
}
