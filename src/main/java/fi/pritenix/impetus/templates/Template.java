package fi.pritenix.impetus.templates;

import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.container.Plan;

/**
 * A ready-made plan shape; left, middle and right are the labels of its prep, work/rest and
 * cool-down parts, null where the template has no such part.
 */
public abstract class Template {

    private final String left;
    private final String middle;
    private final String right;
    private final int id;
    private final boolean step;

    public Template(String left, String middle, String right, int id) {
        this(left, middle, right, id, false);
    }

    public Template(String left, String middle, String right, int id, boolean step) {
        this.left = left;
        this.middle = middle;
        this.right = right;
        this.id = id;
        this.step = step;
    }

    public String getLeft() {
        return left;
    }

    public String getMiddle() {
        return middle;
    }

    public String getRight() {
        return right;
    }

    public int getId() {
        return id;
    }

    public boolean isStep() {
        return step;
    }

    public abstract Plan buildPlan(DefaultValues defaults);
}
