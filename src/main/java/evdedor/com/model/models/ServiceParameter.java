package evdedor.com.model.models;

/**
 * One [name, value] pair of a server response's parameters.
 */
public class ServiceParameter {

    private String name;
    private String data;

    public ServiceParameter(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getData() {
        return data;
    }

}
