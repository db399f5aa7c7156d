/*
 * Describes one form tab, whose name starts with a two-digit sort order, and holds its components
 * in the order they were added; tabs sort by that number.
 */
package wfr.com;

import java.util.ArrayList;
import java.util.List;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Resources;

public class WFRTab
    implements Comparable<WFRTab>
{

    /**
     * Only the numeric prefix is compared, so tabs with the same prefix compare as equal.
     */
    public int compareTo(WFRTab o)
    {
        return order.compareTo(o.getOrder());
    }

    public String getName()
    {
        return name;
    }

    public Integer getOrder()
    {
        return order;
    }

    public WFRTab(String name, Resources r)
    {
        this(name, r, false);
    }

    public WFRTab(String name, Resources r, boolean b)
    {
        searchTab = false;
        searchTab = b;
        try
        {
            // Example: "02 General" gives order 2 and name "General", because the text from index
            // 3 on is kept. Null, empty, too-short or non-numeric names fall back to the resource
            // insert label with order 0.
            if(name == null || name.length() == 0)
            {
                this.name = r.getString(ExceptionMessage.LABEL_INSERT);
                order = Integer.valueOf(0);
            } else
            {
                this.name = name.substring(3, name.length()).trim();
                order = new Integer(name.substring(0, 2));
            }
        }
        catch(Exception e)
        {
            this.name = r.getString(ExceptionMessage.LABEL_INSERT);
            order = Integer.valueOf(0);
        }
        components = new ArrayList<WFRComponent>();
        String tmp_name = this.name;
        // Every match of a fixed regular expression is stripped, including from the fallback
        // label.
        this.name = tmp_name.replaceAll(a.a(""), "");
    }

    public void addComponent(WFRComponent component)
    {
        components.add(component);
    }

    public List<WFRComponent> getComponents()
    {
        // Returns the live list, not a copy.
        return components;
    }

    public boolean isSearchTab()
    {
        return searchTab;
    }

    private List<WFRComponent> components;
    private String name;
    private boolean searchTab;
    private Integer order;
}
