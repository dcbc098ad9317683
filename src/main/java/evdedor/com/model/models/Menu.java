/*
 * A menu node is a SubMenu that takes its id and name from the superclass. It also keeps an
 * ordered list of child SubMenu entries, added one at a time through addSubMenu.
 */
package evdedor.com.model.models;

import java.util.ArrayList;

public class Menu extends SubMenu {

    private ArrayList<SubMenu> subMenus;

    public Menu(String id, String name) {
        super(id, name);
        subMenus = new ArrayList<>();
    }

    public Menu(SubMenu subMenu) {
        super(subMenu.getId(), subMenu.getName());
        subMenus = new ArrayList<>();
    }

    public ArrayList<SubMenu> getSubMenus() {
        return subMenus;
    }

    public void setSubMenus(ArrayList<SubMenu> subMenus) {
        this.subMenus = subMenus;
    }

    public void addSubMenu(SubMenu subMenu) {
        subMenus.add(subMenu);
    }

}
