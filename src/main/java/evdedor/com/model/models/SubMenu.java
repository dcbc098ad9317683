package evdedor.com.model.models;

import java.util.ArrayList;

/**
 * A menu entry with an id, a display name and the permissions the server grants on it.
 */
public class SubMenu {

    private String id;
    private String name;
    private ArrayList<String> permissions;

    public SubMenu(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setPermissions(ArrayList<String> permissions) {
        this.permissions = permissions;
    }

}
