package vn.welvorio.lvtd.test.quickaction;

/**
 * Action entry of a QuickAction popup: an id and the title shown.
 */
public class ActionItem
{
    private int actionId = -1;

    private String title;

    public ActionItem(int actionId, String title)
    {
        this.actionId = actionId;
        this.title = title;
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
     * Get action title
     *
     * @return Action title
     */
    public String getTitle()
    {
        return title;
    }
}
