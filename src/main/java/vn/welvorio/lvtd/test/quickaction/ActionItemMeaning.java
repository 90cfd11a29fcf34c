package vn.welvorio.lvtd.test.quickaction;

import vn.welvorio.lvtd.model.WordItem;

/**
 * Action entry that carries a WordItem with an id; -1 means no id was given.
 */
public class ActionItemMeaning
{
    private int actionId = -1;

    private WordItem item;

    private boolean isSticky;

    public ActionItemMeaning(int actionId, WordItem item)
    {
        this.item = item;
        this.actionId = actionId;
    }

    /**
     * Get action id
     *
     * @return Action id
     */
    public int getActionId()
    {
        return actionId;
    }

    /**
     * Set action id
     *
     * @param actionId
     *            Action id for this action item
     */
    public void setActionId(int actionId)
    {
        this.actionId = actionId;
    }

    /**
     * Get word item
     *
     * @return Word item
     */
    public WordItem getItem()
    {
        return item;
    }

    /**
     * Set word item
     *
     * @param item
     *            Word item for this action item
     */
    public void setItem(WordItem item)
    {
        this.item = item;
    }

    /**
     * Checks if is sticky
     *
     * @return true, if is sticky
     */
    public boolean isSticky()
    {
        return isSticky;
    }

    /**
     * Set sticky status of action
     *
     * @param isSticky
     *            Sticky status
     */
    public void setSticky(boolean isSticky)
    {
        this.isSticky = isSticky;
    }
}
