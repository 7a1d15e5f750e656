/*
 * Data object describing a click action by type, target and url, keyed by the inherited id. It
 * also holds a title, an image path and a view that serve only a screen transition. Those three
 * transition fields are transient, so Java serialization leaves them out.
 */
package dk.oblarel.venue.models.appmodels;

import android.view.View;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

public class Onclick extends BaseItem {

    private String target;
    private String type;
    private String url;

    //Transition Fields
    private transient String transitionTitle;
    private transient String transitionImagePath;
    private transient View transitionImageView;

    /**
     * Only this constructor takes a long id, and it leaves target and url null.
     */
    public Onclick(long id, String type) {
        this.id = id;
        this.type = type;
    }

    public Onclick(int id, String type, String target) {
        this.id = id;
        this.type = type;
        this.target = target;
    }

    public Onclick(int id, String type, String target, String url) {
        this.id = id;
        this.type = type;
        this.target = target;
        this.url = url;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTransitionTitle() {
        return transitionTitle;
    }

    public void setTransitionTitle(String transitionTitle) {
        this.transitionTitle = transitionTitle;
    }

    public View getTransitionImageView() {
        return transitionImageView;
    }

    public void setTransitionImageView(View fromTransitionView) {
        this.transitionImageView = fromTransitionView;
    }

    public String getTransitionImagePath() {
        return transitionImagePath;
    }

    public void setTransitionImagePath(String transitionImagePath) {
        this.transitionImagePath = transitionImagePath;
    }

    @Override
    public String toString() {
        // Prints the id and the target, e.g. "7 -> null" for an instance built with only an id and
        // a type.
        return id + " -> " + target;
    }
}
