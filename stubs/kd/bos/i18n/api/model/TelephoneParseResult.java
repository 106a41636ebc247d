package kd.bos.i18n.api.model;

import java.util.List;

/**
 * Stand-in for the platform's parsed telephone number: the national number and the countries of its
 * calling code.
 */
public class TelephoneParseResult {

    private final boolean success;
    private final String telephone;
    private final List<String> countryList;

    public TelephoneParseResult(boolean success, String telephone, List<String> countryList) {
        this.success = success;
        this.telephone = telephone;
        this.countryList = countryList;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTelephone() {
        return telephone;
    }

    public List<String> getCountryList() {
        return countryList;
    }
}
