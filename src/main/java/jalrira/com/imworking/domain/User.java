/*
 * Plain holder of the signed-in employee's name, email and company, set once in the constructor
 * and read only through getters, with no setters.
 */
package jalrira.com.imworking.domain;

/**
 * The signed-in employee, stored as JSON by UserContext.
 */
public class User {
    private String name;
    private String email;
    private Company company;

    public User(String name, String email, Company company) {
        this.name = name;
        this.email = email;
        this.company = company;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public Company getCompany() {
        return company;
    }
}
