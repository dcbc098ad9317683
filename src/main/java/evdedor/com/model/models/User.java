/*
 * Holds the session user's credentials and flags as a plain object. Only remember and affiliate
 * can change after construction, and the no-argument constructor leaves the strings and affiliate
 * null and both flags false.
 */
package evdedor.com.model.models;

/**
 * The session user. name is the login name, and affiliate is null for users that are not
 * affiliates.
 */
public class User {

    private String id;
    private String name;
    private String password;
    private boolean remember;
    /**
     * The name is used as it stands; the flag is set only by the full constructor and read through
     * isAcceptHabeus.
     */
    private boolean acceptHabeus;
    private String zonalId;
    /**
     * Null when built with the no-argument constructor or when passed as null. getAffiliate
     * returns it unchanged, so a null check must come before reading its fields.
     */
    private Affiliate affiliate;

    public User() {
    }

    public User(String id, String name, String password, boolean remember, boolean acceptHabeus,
                String zonalId, Affiliate affiliate) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.remember = remember;
        this.acceptHabeus = acceptHabeus;
        this.zonalId = zonalId;
        this.affiliate = affiliate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public boolean isRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public boolean isAcceptHabeus() {
        return acceptHabeus;
    }

    public String getZonalId() {
        return zonalId;
    }

    public Affiliate getAffiliate() {
        return affiliate;
    }

    public void setAffiliate(Affiliate affiliate) {
        this.affiliate = affiliate;
    }

}
