/*
 * A plain holder for a settings row: id and name are fixed by the constructor, and only value can
 * be replaced afterwards through setValue.
 */
package evdedor.com.model.models;

/**
 * One row of the settings table.
 */
public class Setting {

    private int id;
    private String name;
    private String value;

    public Setting(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
