package evdedor.com.model.models;

/**
 * An auto-complete suggestion: a title and a subtitle, such as a doctor's name and service.
 */
public class SVAutoCompleteItem {

    private String title;
    private String subtitle;

    public SVAutoCompleteItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title, which is what the text field shows when this item is picked.
     */
    @Override
    public String toString() {
        return title;
    }

}
