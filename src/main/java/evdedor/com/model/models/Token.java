/*
 * A mutable holder for the token's type, access string and lifetime. Every field has a setter, so
 * an instance built with the no-argument constructor keeps null strings and 0.0 until each value
 * is set on its own.
 */
package evdedor.com.model.models;

/**
 * The server's access token: token type, access token and its lifetime in seconds.
 */
public class Token {

    private String type;
    private String acces;
    private double expiresIn;

    public Token() {
    }

    public Token(String type, String acces, double expiresIn) {
        this.type = type;
        this.acces = acces;
        this.expiresIn = expiresIn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAcces() {
        return acces;
    }

    public void setAcces(String acces) {
        this.acces = acces;
    }

    public double getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(double expiresIn) {
        this.expiresIn = expiresIn;
    }

}
