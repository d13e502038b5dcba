/*
 * Holds the state every node of the timer tree shares, namely the stored id, the parent container,
 * the description and the level and index, along with the walks up the tree built on the parent
 * link. A leaf flattens to a list holding only itself, one level below the level it was given.
 * Deleting goes through the parent: the index that removeChild returns is passed on to
 * deleteChild. The two protected checks look upward, one all the way to the root and one only to
 * the direct parent.
 */
package fi.pritenix.impetus.element;

import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.container.TimerContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The members every node of the timer tree shares: identity, place in the tree and description.
 */
public abstract class AbstractTimerElement implements TimerElement {

    /**
     * Null until the element is stored; isPersisted depends on that.
     */
    protected Long id;
    protected TimerContainer parent;
    protected String description = "";
    /**
     * Depth in the flattened list, 1 for the plan's own children; set by getFlatList.
     */
    protected int level;
    /**
     * Only kept as setIndex leaves it; nothing in this class computes it.
     */
    protected int index;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean isPersisted() {
        return id != null;
    }

    @Override
    public TimerContainer getParent() {
        return parent;
    }

    @Override
    public void setParent(TimerContainer parent) {
        this.parent = parent;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public boolean isSomeParent(TimerElement element) {
        // Walks every ancestor, not only the direct parent, so a container is found at any depth
        // above; passing the element itself gives false.
        for (TimerContainer p = parent; p != null; p = p.getParent()) {
            if (p == element) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<TimerElement> getFlatList(int parentLevel) {
        // Writes level as a side effect, so the level read after flattening matches the depth of
        // the call: parentLevel 1 gives level 2.
        level = parentLevel + 1;
        List<TimerElement> els = new ArrayList<TimerElement>();
        els.add(this);
        return els;
    }

    /**
     * Leaves the parent, which keeps a copy so that undoDeleteChild can put it back at the same
     * index.
     */
    @Override
    public void delete() {
        // An element with no parent is left untouched.
        if (parent != null) {
            int removedAt = parent.removeChild(this);
            parent.deleteChild(this, removedAt);
            parent.clearDeletedChild();
        }
    }

    protected boolean isInBasicPlanAndSkipRestOn() {
        TimerElement root = this;
        // Climbs to the top of the tree; the plan's simple flag and the global skipRest setting
        // must both hold.
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root instanceof Plan && ((Plan) root).isSimple() && ImpetusUtils.skipRest;
    }

    protected boolean isInLoopsLastRound() {
        // Only the direct parent is checked, so a timer whose parent is some other container
        // inside a loop gets false.
        return parent instanceof Loop && ((Loop) parent).isLastRound();
    }
}
