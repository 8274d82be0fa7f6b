package co.classplus.app.data.model.batch.list;

/** One of the tutor's batches; isSelected is the screen's choice, not sent by the server. */
public class BatchList {
    private String name;
    private transient boolean isSelected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
